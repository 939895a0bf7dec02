package fr.inria.gemo.axml.client;

import fr.inria.gemo.axml.management.IDocumentManager;

/**
 * Evaluates the service calls of the documents that it manages.
 */
public interface IClient {

	public IDocumentManager getDocumentManager();

	public WebServiceProxy getWebServiceProxy();

	public String getPeerID();
}
