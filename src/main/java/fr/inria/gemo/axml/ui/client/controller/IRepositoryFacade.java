package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

public interface IRepositoryFacade extends RemoteService {
	
	/**
	 * @return Path of all the documents in the repository (managed or not)
	 */
	List getDocumentNames() throws Exception;
	
	/**
	 * @return Paths of all not managed documents in the repository
	 */
	List getNotManagedDocumentNames() throws Exception;
	
	/**
	 * @param docId Path of the document where appears the service call
	 */
	List getServiceCallIds(String docId) throws Exception;
	
	/**
	 * Executes a query on the repository
	 * @param xpathExpr 
	 */
	String executeQuery(String xpathExpr);
	
	void installDocument(String docId, String nsUri);
	
	void uninstallDocument(String docId);
	
}
