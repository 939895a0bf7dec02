package fr.inria.gemo.axml.client;

import fr.inria.gemo.axml.model.sc.ServiceCallStateListener;

/**
 * Records the status of each document and, as a listener of their state, of each service call.
 */
public interface IActivationStatusManager extends ServiceCallStateListener {

	public void setDocumentStatus(String docID, String status);

	/**
	 * @return the statuses, as the XML of a DocumentsStatusResponse
	 */
	public String getDocumentsStatus() throws Exception;

	public void clearDocumentsStatus();
}
