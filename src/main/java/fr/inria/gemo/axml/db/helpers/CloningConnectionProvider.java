package fr.inria.gemo.axml.db.helpers;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.db.IConnection;

/**
 * Gives a connection like a given one, on one of its sub-collections.
 */
public class CloningConnectionProvider implements IConnectionProvider {

	private final IConnection connection;

	/**
	 * @param collection the sub-collection, relative to the connection's, made when absent
	 */
	public CloningConnectionProvider(IConnection connection, String collection) throws ActiveXMLException {
		this.connection = connection.cloneOn(collection);
	}

	public IConnection provideConnection() {
		return connection;
	}
}
