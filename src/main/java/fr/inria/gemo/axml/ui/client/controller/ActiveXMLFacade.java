package fr.inria.gemo.axml.ui.client.controller;

import java.util.List;

public interface ActiveXMLFacade extends PeerLifecycleManager {
	
	/**
	 * Activates a service call of a document
	 * @param docId Document where the service call is contained
	 * @param scId Service call to activate's id
	 */
	public void activateServiceCall(String docId, String scId) throws Exception;
	
	/**
	 * Evaluates a node of a document
	 * @param docId Document where the service call is contained
	 * @param scId ID of the node to evaluate
	 */
	public void evaluateNode(String docId, String scId) throws Exception;
	
	/**
	 * Evaluates a full document
	 * @param docId Document to evaluate
	 */
	public void evaluate(String docId) throws Exception;
	
	/**
	 * @return List of managed documents
	 */
	public List getPathsToManagedDocuments();
	
	/**
	 * @return Status of all the documents managed by this Peer
	 * @throws Exception 
	 */
	public String getDocumentsStatus() throws Exception;
	
	public void clearDocumentsStatus();
	
	public void releaseDocument(String path) throws Exception;

	/**
	 * Calls the distributed optimizer to optimize the doc
	 */
	public String optimize(String document, String strategy, String plan) throws Exception;
	
	/**
	 * Calls the distributed optimizer to optimize the doc and then to evaluate the resulting optimized doc
	 */
	public String optimizeAndEvaluate(String document, String strategy, String plan) throws Exception;
}
