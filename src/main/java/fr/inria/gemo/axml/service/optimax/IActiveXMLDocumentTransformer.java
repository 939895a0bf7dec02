/*
 * Contract for a transformation that returns a string result or throws ActiveXMLException.
 */
package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.ActiveXMLException;

public interface IActiveXMLDocumentTransformer {
	public String transform() throws ActiveXMLException;
}
