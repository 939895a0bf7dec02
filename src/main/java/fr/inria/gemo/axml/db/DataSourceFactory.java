/*
 * Looks up an XML:DB collection URI in JNDI and opens connections to that collection. Any missing
 * collections along the URI are created by walking up to the nearest one that exists. Each call to
 * getConnection opens the collection again and wraps it in a new XMLDBConnection.
 */
package fr.inria.gemo.axml.db;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * Gives connections to the XML:DB collection whose URI is bound in JNDI (java:comp/env/...).
 */
public class DataSourceFactory {

	private static final String USER = "admin";
	private static final String PASSWORD = "";
	private final String uri;

	private DataSourceFactory(String uri) {
		this.uri = uri;
	}

	public static DataSourceFactory findInstance(String jndiName) throws NamingException {
		// The name is looked up under java:comp/env/, so the binding must be a String holding the
		// collection URI.
		return new DataSourceFactory((String) new InitialContext().lookup("java:comp/env/" + jndiName));
	}

	/**
	 * Opens the collection, creating it when absent.
	 */
	public IConnection getConnection() throws Exception {
		return new XMLDBConnection(openCollection(uri));
	}

	private static Collection openCollection(String collectionURI) throws XMLDBException {
		Collection collection = DatabaseManager.getCollection(collectionURI, USER, PASSWORD);
		// When the collection is absent, the text before the last slash is opened, which may
		// create it in turn, and the last segment is created under it. For example, a missing
		// ".../db/axml/peer" opens ".../db/axml" and creates "peer" there.
		if (collection == null) {
			int slash = collectionURI.lastIndexOf('/');
			Collection parent = openCollection(collectionURI.substring(0, slash));
			collection = ((CollectionManagementService) parent.getService("CollectionManagementService", "1.0"))
					.createCollection(collectionURI.substring(slash + 1));
		}
		return collection;
	}
}
