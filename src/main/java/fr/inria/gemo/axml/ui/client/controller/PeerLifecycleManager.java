/*
 * Remote operations that start, stop and query the server-side peer, called from the client
 * through GWT RPC.
 */
package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * General servlet remote calls
 */
public interface PeerLifecycleManager extends RemoteService {

	public void start();
	public void stop();
	
	public boolean isRunning();
	
	public String getPeerName();
	public String getCollectionPath();
	
}
