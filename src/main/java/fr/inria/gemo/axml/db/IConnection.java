package fr.inria.gemo.axml.db;

import fr.inria.gemo.axml.ActiveXMLException;

/**
 * A connection to one collection of the repository.
 */
public interface IConnection {

	public IStatement createStatement();

	public IManipulatingStatement createManipulatingStatement();

	/**
	 * @param collection path of a sub-collection, relative to this connection's, made when absent
	 * @return a connection like this one, on that sub-collection
	 */
	public IConnection cloneOn(String collection) throws ActiveXMLException;

	/**
	 * @return the full path of the collection, with no leading slash and a trailing slash (db/axml/)
	 */
	public String getCollectionPath();
}
