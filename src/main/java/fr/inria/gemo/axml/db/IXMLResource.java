package fr.inria.gemo.axml.db;

import fr.inria.gemo.axml.ActiveXMLException;

import org.w3c.dom.Document;

/**
 * An XML document stored in the repository.
 */
public interface IXMLResource {

	public String getContentAsString();

	public Document getContentAsDOM() throws ActiveXMLException;
}
