/*
 * Asynchronous client view of ActiveXMLFacade and, through its parent, of the peer lifecycle
 * calls. Each method takes the synchronous arguments plus a trailing callback, returns at once,
 * and later passes the server's result or thrown exception to that callback.
 */
package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ActiveXMLFacadeAsync extends PeerLifecycleManagerAsync {

	void activateServiceCall(String docId, String scId,
			AsyncCallback callback);

	void evaluateNode(String docId, String scId,
			AsyncCallback callback);

	void evaluate(String docId, AsyncCallback callback);
	
	void optimize(String docId, String strategyId, String planId,
			AsyncCallback callback);
	
	void optimizeAndEvaluate(String docId, String strategyId, String planId,
			AsyncCallback callback);
	
	void getPathsToManagedDocuments(AsyncCallback callback);

	void getDocumentsStatus(AsyncCallback callback);

	void clearDocumentsStatus(AsyncCallback callback);

	void releaseDocument(String path, AsyncCallback callback);

	
}
