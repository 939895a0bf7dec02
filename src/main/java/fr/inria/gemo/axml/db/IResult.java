package fr.inria.gemo.axml.db;

import org.w3c.dom.DocumentFragment;

/**
 * The items that a query gives.
 */
public interface IResult {

	/**
	 * @return the items as nodes (a document as its root element, an atomic value as text)
	 */
	public DocumentFragment getDOM();

	/**
	 * @return the XML text of the items
	 */
	public String toString();
}
