package fr.inria.gemo.axml.model;

import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A document of the repository, loaded for evaluation.
 */
public interface IPersistentActiveXMLData {

	/**
	 * @return the document's name, relative to the peer's collection
	 */
	public String getDocID();

	public Document getDocument();

	/**
	 * @return the query that reads the document from the peer's collection
	 */
	public String getXPath();

	/**
	 * @return every service call of the document, deepest first
	 */
	public List<IActiveXMLServiceCall> getChildServiceCalls();

	/**
	 * @return the service call with that id, null when there is none
	 */
	public IActiveXMLServiceCall getServiceCall(String id);
}
