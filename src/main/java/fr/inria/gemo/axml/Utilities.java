/*
 * Converts XML between text, DOM elements, Axiom elements and JAXB objects, so that the peer's
 * SOAP client and repository code can move one piece of XML across those forms. Every conversion
 * that can fail wraps the cause in an ActiveXMLException, except serializing an Axiom element.
 * Parsing text gives back a root element rather than a document, and serializing a DOM node leaves
 * out the XML declaration unless asked for it.
 */
package fr.inria.gemo.axml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Conversions between XML text, DOM, Axiom and JAXB objects.
 */
public class Utilities {

	/**
	 * @return the root element of the parsed document
	 */
	public static Element toDOM(String xml) throws ActiveXMLException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps namespace URIs and local names on the parsed elements,
			// which namespace-based checks on them depend on.
			dbf.setNamespaceAware(true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new ActiveXMLException(e);
		}
	}

	public static OMElement toOM(String xml) throws ActiveXMLException {
		try {
			OMElement element = OMXMLBuilderFactory.createOMBuilder(new StringReader(xml)).getDocumentElement();
			// Axiom builds its tree lazily from the reader, so build() reads the whole text now
			// and the element is complete when it is returned.
			element.build();
			return element;
		} catch (Exception e) {
			throw new ActiveXMLException(e);
		}
	}

	public static String serialize(Node node) throws ActiveXMLException {
		return serialize(node, false);
	}

	/**
	 * @param xmlDeclaration whether the text starts with an XML declaration
	 */
	public static String serialize(Node node, boolean xmlDeclaration) throws ActiveXMLException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The flag is the opposite of the output property: true sets OMIT_XML_DECLARATION to
			// "no", so the declaration is written.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDeclaration ? "no" : "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new ActiveXMLException(e);
		}
	}

	public static String serialize(OMElement element) {
		return element.toString();
	}

	/**
	 * @return the object that the XML stands for, unwrapped from its JAXBElement if need be
	 */
	public static Object unmarshallAsValue(String xml, Class<?>[] classes) throws ActiveXMLException {
		try {
			Object o = JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(new StringReader(xml));
			// getValue unwraps a JAXBElement to its value and returns any other object as it is.
			return JAXBIntrospector.getValue(o);
		} catch (Exception e) {
			throw new ActiveXMLException(e);
		}
	}
}
