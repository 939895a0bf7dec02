/*
 * Keeps a cache of the documents being evaluated, keyed by docID, and loads each one from the
 * provided connection the first time it is asked for. Loading and releasing report the statuses
 * "managed" and "released" to the activation status manager. Every new document gets that same
 * manager as the listener of its service calls. The methods that touch the cache are synchronized,
 * so two threads asking for the same docID get the same object.
 */
package fr.inria.gemo.axml.management;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.client.IActivationStatusManager;
import fr.inria.gemo.axml.db.IXMLResource;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.model.PersistentActiveXMLData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DocumentManager implements IDocumentManager {

	private static final Logger LOGGER = Logger.getLogger(DocumentManager.class);
	private static final String SYSTEM_COLLECTION = "system/";
	private final IConnectionProvider connectionProvider;
	private final IActivationStatusManager activationStatusManager;
	/**
	 * A LinkedHashMap keeps insertion order, so listDocuments gives the documents in the order
	 * they were first managed.
	 */
	private final Map<String, IPersistentActiveXMLData> documents = new LinkedHashMap<String, IPersistentActiveXMLData>();

	public DocumentManager(IConnectionProvider connectionProvider, IActivationStatusManager activationStatusManager) {
		this.connectionProvider = connectionProvider;
		this.activationStatusManager = activationStatusManager;
	}

	public synchronized IPersistentActiveXMLData manageDocument(String docID) throws ActiveXMLException {
		IPersistentActiveXMLData doc = documents.get(docID);
		if (doc == null) {
			// The document is read with a path relative to the connection's collection. A missing
			// or binary resource gives null and so an exception.
			IXMLResource resource = connectionProvider.provideConnection().createStatement().getXMLResource(docID);
			if (resource == null) {
				throw new ActiveXMLException(new StringBuilder("No document ").append(docID).append(" in ").append(getCollectionPath()).toString());
			}
			// The status manager also becomes the listener of every service call found in the
			// document, which is how call states reach the status report.
			doc = new PersistentActiveXMLData(docID, resource.getContentAsDOM(), activationStatusManager);
			documents.put(docID, doc);
			activationStatusManager.setDocumentStatus(docID, "managed");
			LOGGER.debug(new StringBuilder("Managing ").append(docID).toString());
		}
		return doc;
	}

	public IPersistentActiveXMLData getDocumentForEvaluation(String docID) throws ActiveXMLException {
		return manageDocument(docID);
	}

	public synchronized void releaseDocument(String docID) {
		// Only a document that was managed gets the "released" status. Releasing an unknown docID
		// does nothing.
		if (documents.remove(docID) != null) {
			activationStatusManager.setDocumentStatus(docID, "released");
		}
	}

	public synchronized List<String> listDocuments() {
		// A copy is returned, so callers can iterate it while other threads manage or release
		// documents.
		return new ArrayList<String>(documents.keySet());
	}

	public IConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	public String getSystemCollection() {
		return SYSTEM_COLLECTION;
	}

	public String getCollectionPath() {
		return connectionProvider.provideConnection().getCollectionPath();
	}
}
