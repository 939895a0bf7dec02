/*
 * Wraps one service call element of a persistent document and tracks its life. Activate, complete
 * and fail each set the state and then tell every registered listener, passing this call, so
 * listeners read the new state and results through it.
 */
package fr.inria.gemo.axml.model.sc;

import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActiveXMLServiceCall implements IActiveXMLServiceCall {

	private final IPersistentActiveXMLData document;
	private final Element element;
	/**
	 * A copy-on-write list, so a listener may register while another thread is looping over the
	 * listeners to notify them.
	 */
	private final List<ServiceCallStateListener> listeners = new CopyOnWriteArrayList<ServiceCallStateListener>();
	private volatile State state = State.INACTIVE;
	private Calendar activationTime = null;
	private List<Element> results = Collections.emptyList();

	public ActiveXMLServiceCall(IPersistentActiveXMLData document, Element element) {
		this.document = document;
		this.element = element;
	}

	public String getId() {
		return element.getAttribute(ServiceCallMetaInfo.ATTR_ID);
	}

	public Element getElement() {
		return element;
	}

	public IPersistentActiveXMLData getDocument() {
		return document;
	}

	public State getState() {
		return state;
	}

	public Calendar getActivationTime() {
		return activationTime;
	}

	public List<Element> getResults() {
		return results;
	}

	public void activate(Calendar time) {
		activationTime = time;
		setState(State.ACTIVATED);
	}

	public void complete(List<Element> newResults) {
		List<Element> inserted = new ArrayList<Element>();
		// The next sibling is taken once, before any insert, so results keep their given order:
		// with results r1 and r2 the element is followed by r1, then r2. When the call is the last
		// child, next is null and insertBefore appends.
		Node next = element.getNextSibling();
		for (Element result : newResults) {
			Element imported = (Element) element.getOwnerDocument().importNode(result, true);
			element.getParentNode().insertBefore(imported, next);
			inserted.add(imported);
		}
		results = inserted;
		setState(State.COMPLETED);
	}

	public void fail() {
		setState(State.FAILED);
	}

	public void addServiceCallStateListener(ServiceCallStateListener listener) {
		listeners.add(listener);
	}

	private void setState(State state) {
		this.state = state;
		for (ServiceCallStateListener listener : listeners) {
			listener.serviceCallStateChanged(this);
		}
	}
}
