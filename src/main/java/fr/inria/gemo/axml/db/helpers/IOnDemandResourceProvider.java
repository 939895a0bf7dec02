package fr.inria.gemo.axml.db.helpers;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.db.IXMLResource;

/**
 * Reads a resource of the repository each time it is asked for.
 */
public interface IOnDemandResourceProvider {

	/**
	 * @return the resource, null when it is absent
	 */
	public IXMLResource getResource() throws ActiveXMLException;

	public String getResourceName();

	/**
	 * @return the full path of the resource's collection, with no leading slash and a trailing slash
	 */
	public String getCollectionPath();
}
