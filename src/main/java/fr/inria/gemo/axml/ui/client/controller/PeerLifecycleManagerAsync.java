package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous interface that describes the communication with the PeerLifecycleManager interface 
 * on the server side 
 */
public interface PeerLifecycleManagerAsync {

	void start(AsyncCallback callback);
	void stop(AsyncCallback callback);
	void isRunning(AsyncCallback callback);
	void getPeerName(AsyncCallback callback);
	void getCollectionPath(AsyncCallback callback);
	
}
