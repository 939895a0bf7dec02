/*
 * Looks up a resource by its fixed name each time it is asked. Every call to getResource or
 * getCollectionPath asks the connection provider for a connection again, so the result follows
 * whatever connection the provider hands out at that moment, and nothing is kept between calls.
 */
package fr.inria.gemo.axml.model.helpers;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.db.IXMLResource;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.db.helpers.IOnDemandResourceProvider;

/**
 * Reads a named resource of a connection's collection on demand.
 */
public class ResourceProxy implements IOnDemandResourceProvider {

	private final IConnectionProvider connectionProvider;
	private final String resourceName;

	public ResourceProxy(IConnectionProvider connectionProvider, String resourceName) {
		this.connectionProvider = connectionProvider;
		this.resourceName = resourceName;
	}

	public IXMLResource getResource() throws ActiveXMLException {
		return connectionProvider.provideConnection().createStatement().getXMLResource(resourceName);
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getCollectionPath() {
		return connectionProvider.provideConnection().getCollectionPath();
	}
}
