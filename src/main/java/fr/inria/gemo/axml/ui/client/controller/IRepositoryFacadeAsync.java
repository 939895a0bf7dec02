/*
 * Asynchronous client view of IRepositoryFacade: each call takes the same arguments plus a
 * callback, returns at once, and later delivers the repository's result or exception to that
 * callback.
 */
package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IRepositoryFacadeAsync {

	void getDocumentNames(AsyncCallback callback);

	void getNotManagedDocumentNames(AsyncCallback callback);

	void getServiceCallIds(String docId, AsyncCallback callback);

	void executeQuery(String xpathExpr, AsyncCallback callback);
	
	void installDocument(String docId, String uri, AsyncCallback callback);
	
	void uninstallDocument(String docId, AsyncCallback callback);

}
