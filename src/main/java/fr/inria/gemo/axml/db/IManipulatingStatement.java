package fr.inria.gemo.axml.db;

import fr.inria.gemo.axml.ActiveXMLException;

import org.w3c.dom.Document;

/**
 * Changes the collection of a connection. A name such as a/b/c.xml makes the sub-collections a/b.
 */
public interface IManipulatingStatement {

	/**
	 * Stores the document under the name, replacing what stood there.
	 */
	public void createXMLResource(String name, Document document) throws ActiveXMLException;

	public void createBinaryResource(String name, byte[] content) throws ActiveXMLException;

	public void removeResource(String name) throws ActiveXMLException;

	/**
	 * @return the names of the collection's own resources
	 */
	public String[] getWorkingCollectionResources() throws ActiveXMLException;
}
