package fr.inria.gemo.axml.management;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;

import java.util.List;

/**
 * Keeps the documents of the peer's collection that are being evaluated ("in progress").
 */
public interface IDocumentManager {

	/**
	 * Loads the document of the collection, or gives it when already managed, and keeps it managed
	 * until it is released.
	 * @throws ActiveXMLException when the collection holds no such XML document
	 */
	public IPersistentActiveXMLData manageDocument(String docID) throws ActiveXMLException;

	/**
	 * @see #manageDocument(String)
	 */
	public IPersistentActiveXMLData getDocumentForEvaluation(String docID) throws ActiveXMLException;

	public void releaseDocument(String docID);

	/**
	 * @return the names of the managed documents, relative to the collection
	 */
	public List<String> listDocuments();

	public IConnectionProvider getConnectionProvider();

	/**
	 * @return the sub-collection for the peer's own work, relative to its collection
	 */
	public String getSystemCollection();

	/**
	 * @return the full path of the collection, with no leading slash and a trailing slash
	 */
	public String getCollectionPath();
}
