package fr.inria.gemo.axml.db;

import fr.inria.gemo.axml.ActiveXMLException;

/**
 * Reads the collection of a connection; relative names resolve against it.
 */
public interface IStatement {

	public IResult executeXQuery(String xQuery) throws ActiveXMLException;

	public IResult executeXPath(String xPath) throws ActiveXMLException;

	/**
	 * @return the named XML resource, null when there is none
	 */
	public IXMLResource getXMLResource(String name) throws ActiveXMLException;
}
