/*
 * Wraps one loaded DOM document and the service call elements found in it. The calls are collected
 * once, in the constructor, in post-order, so a call always comes after the calls nested inside
 * it. Each call is registered with the given listener before the constructor returns. Later
 * changes to the DOM do not change the list of calls.
 */
package fr.inria.gemo.axml.model;

import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;
import fr.inria.gemo.axml.model.sc.ActiveXMLServiceCall;
import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;
import fr.inria.gemo.axml.model.sc.ServiceCallStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PersistentActiveXMLData implements IPersistentActiveXMLData {

	private final String docID;
	private final Document document;
	private final List<IActiveXMLServiceCall> serviceCalls = new ArrayList<IActiveXMLServiceCall>();

	/**
	 * @param listener listens to the state of every service call of the document
	 */
	public PersistentActiveXMLData(String docID, Document document, ServiceCallStateListener listener) {
		this.docID = docID;
		this.document = document;
		// Calls are collected here, once, so nodes added later, such as results, are not scanned
		// for calls.
		collectServiceCalls(document.getDocumentElement(), listener);
	}

	/**
	 * Collects the calls under the element before the element itself, so that the deepest come first.
	 */
	private void collectServiceCalls(Element element, ServiceCallStateListener listener) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				collectServiceCalls((Element) n, listener);
			}
		}
		if (ServiceCallMetaInfo.isAxml(element, ServiceCallMetaInfo.SC)) {
			IActiveXMLServiceCall sc = new ActiveXMLServiceCall(this, element);
			sc.addServiceCallStateListener(listener);
			serviceCalls.add(sc);
		}
	}

	public String getDocID() {
		return docID;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * For example, the docID "a'b&c.xml" gives doc('a''b&amp;c.xml'), because XQuery reads a
	 * doubled quote as one quote and an ampersand as the start of a reference.
	 */
	public String getXPath() {
		// quotes and ampersands are escaped for the XQuery string literal
		return new StringBuilder("doc('").append(docID.replace("&", "&amp;").replace("'", "''")).append("')").toString();
	}

	public List<IActiveXMLServiceCall> getChildServiceCalls() {
		// The view is read-only, and the list never changes after construction, so callers share
		// it without copying.
		return Collections.unmodifiableList(serviceCalls);
	}

	public IActiveXMLServiceCall getServiceCall(String id) {
		// The scan is linear in document order, and the first call with a matching id is returned.
		for (IActiveXMLServiceCall sc : serviceCalls) {
			if (sc.getId().equals(id)) {
				return sc;
			}
		}
		return null;
	}
}
