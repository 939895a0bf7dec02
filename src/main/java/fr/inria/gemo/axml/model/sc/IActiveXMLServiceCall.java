package fr.inria.gemo.axml.model.sc;

import fr.inria.gemo.axml.model.IPersistentActiveXMLData;

import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A service call (axml:sc element) of a managed document.
 */
public interface IActiveXMLServiceCall {

	public enum State {
		INACTIVE, ACTIVATED, COMPLETED, FAILED
	}

	public String getId();

	public Element getElement();

	public IPersistentActiveXMLData getDocument();

	public State getState();

	public Calendar getActivationTime();

	/**
	 * @return the result elements that the last completion put into the document
	 */
	public List<Element> getResults();

	/**
	 * Marks the call activated at that time.
	 */
	public void activate(Calendar time);

	/**
	 * Puts the results into the document, after the call, and marks it completed.
	 */
	public void complete(List<Element> results);

	public void fail();

	public void addServiceCallStateListener(ServiceCallStateListener listener);
}
