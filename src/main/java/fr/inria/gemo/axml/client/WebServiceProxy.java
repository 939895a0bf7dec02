/*
 * Runs a document's service calls as SOAP requests on a separate worker thread, and calls the
 * peer's own Optimax service directly. For each call, invoke builds a request body from the call's
 * parameters and sends it to the call's serviceURL. The children of the answer become the call's
 * results, and the whole document is then stored back in the repository under its docID. A worker
 * holds the document's monitor for the whole run, so evaluations of the same document take turns,
 * and it sets the document's status to "evaluating" and then "evaluated". Status changes of the
 * calls themselves reach the activation status manager through the calls.
 */
package fr.inria.gemo.axml.client;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.Utilities;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;
import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;
import fr.inria.gemo.axml.peer.IPeer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Activates and evaluates the service calls of the peer's documents, and calls the peer's own services.
 * A call is sent as SOAP to its serviceURL; the children of the answer's body element are its results.
 */
public class WebServiceProxy {

	private static final Logger LOGGER = Logger.getLogger(WebServiceProxy.class);
	private final IPeer peer;
	private final ConfigurationContext configurationContext;

	public WebServiceProxy(IPeer peer, ConfigurationContext configurationContext) {
		this.peer = peer;
		this.configurationContext = configurationContext;
	}

	/**
	 * Manages the document and invokes one of its service calls.
	 * @param wait whether to return only once the work is done
	 */
	public void call_ACTIVATE(String docID, String scID, boolean wait) throws ActiveXMLException {
		IPersistentActiveXMLData doc = peer.getDocumentManager().manageDocument(docID);
		evaluate(doc, Collections.singletonList(serviceCall(doc, scID)), wait);
	}

	/**
	 * Invokes the service calls inside a service call, deepest first, then that one.
	 */
	public void call_EVALUATE_NODE(String docID, String scID, boolean wait) throws ActiveXMLException {
		IPersistentActiveXMLData doc = peer.getDocumentManager().manageDocument(docID);
		IActiveXMLServiceCall node = serviceCall(doc, scID);
		List<IActiveXMLServiceCall> calls = new ArrayList<IActiveXMLServiceCall>();
		for (IActiveXMLServiceCall sc : doc.getChildServiceCalls()) {
			// compareDocumentPosition returns a bit mask. The CONTAINED_BY bit is set when sc's
			// element lies inside the node's element. The list keeps the document's deepest-first
			// order, so the node itself comes after everything it contains.
			if (sc == node || (node.getElement().compareDocumentPosition(sc.getElement()) & Node.DOCUMENT_POSITION_CONTAINED_BY) != 0) {
				calls.add(sc);
			}
		}
		evaluate(doc, calls, wait);
	}

	public void call_EVALUATE(String docID, boolean wait) throws ActiveXMLException {
		call_EVALUATE(peer.getDocumentManager().manageDocument(docID), wait);
	}

	/**
	 * Invokes every service call of the document, deepest first.
	 */
	public void call_EVALUATE(IPersistentActiveXMLData doc, boolean wait) throws ActiveXMLException {
		evaluate(doc, doc.getChildServiceCalls(), wait);
	}

	private IActiveXMLServiceCall serviceCall(IPersistentActiveXMLData doc, String scID) throws ActiveXMLException {
		IActiveXMLServiceCall sc = doc.getServiceCall(scID);
		if (sc == null) {
			throw new ActiveXMLException(new StringBuilder("No service call ").append(scID).append(" in ").append(doc.getDocID()).toString());
		}
		return sc;
	}

	private void evaluate(final IPersistentActiveXMLData doc, final List<IActiveXMLServiceCall> calls, boolean wait) throws ActiveXMLException {
		// The worker takes the document's monitor so two evaluations of one document never send
		// its calls at the same time. invoke catches each call's failure, so the loop goes on and
		// "evaluated" is still set.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				synchronized (doc) {
					peer.getActivationStatusManager().setDocumentStatus(doc.getDocID(), "evaluating");
					for (IActiveXMLServiceCall sc : calls) {
						invoke(sc);
					}
					peer.getActivationStatusManager().setDocumentStatus(doc.getDocID(), "evaluated");
				}
			}
		});
		worker.start();
		// Without wait, the method returns as soon as the thread starts. With wait, an interrupt
		// ends the wait and throws, but the worker keeps running.
		if (wait) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new ActiveXMLException(e);
			}
		}
	}

	/**
	 * Sends the call, puts its results after it and stores its document; a call that fails is marked failed.
	 */
	private void invoke(IActiveXMLServiceCall sc) {
		// The call is activated before the request is sent, so listeners see "activated" with this
		// time even if sending then fails.
		sc.activate(new GregorianCalendar());
		Element e = sc.getElement();
		String url = e.getAttribute(ServiceCallMetaInfo.ATTR_SERVICE_URL);
		ServiceClient client = null;
		try {
			client = createClient(url, e.getAttribute(ServiceCallMetaInfo.ATTR_METHOD_NAME));
			// The DOM request is turned into text and parsed again as Axiom, because the client
			// sends Axiom elements.
			OMElement response = client.sendReceive(Utilities.toOM(Utilities.serialize(request(e))));
			List<Element> results = new ArrayList<Element>();
			for (Iterator<OMElement> i = response.getChildElements(); i.hasNext();) {
				results.add(Utilities.toDOM(Utilities.serialize(i.next())));
			}
			sc.complete(results);
			IPersistentActiveXMLData doc = sc.getDocument();
			// After each successful call, the whole document, with the new results, is written
			// over the stored copy named by its docID.
			peer.getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement()
					.createXMLResource(doc.getDocID(), doc.getDocument());
		} catch (Exception ex) {
			// Any failure, whether building the request, sending, converting the answer or
			// storing, is logged with its message only and marks the call failed. The exception
			// does not reach the worker.
			LOGGER.warn(new StringBuilder("Service call ").append(sc.getId()).append(" to ").append(url).append(" failed: ").append(ex.getMessage()).toString());
			sc.fail();
		} finally {
			cleanup(client);
		}
	}

	/**
	 * @return the body element that asks for the call: one child per parameter, holding the content of
	 * its value other than service calls
	 */
	private static Element request(Element sc) throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		String ns = sc.getAttribute(ServiceCallMetaInfo.ATTR_SERVICE_NAMESPACE);
		Element method = d.createElementNS(ns, sc.getAttribute(ServiceCallMetaInfo.ATTR_METHOD_NAME));
		// Declaring the namespace as the default on the method element lets the parameter
		// elements, created in the same namespace, be written without a prefix.
		method.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", ns);
		for (Element params : children(sc, ServiceCallMetaInfo.PARAMS)) {
			for (Element param : children(params, ServiceCallMetaInfo.PARAM)) {
				Element p = (Element) method.appendChild(d.createElementNS(ns, param.getAttribute(ServiceCallMetaInfo.ATTR_NAME)));
				for (Element value : children(param, ServiceCallMetaInfo.VALUE)) {
					// All the value's content is copied into the parameter except nested service
					// calls. Text, elements and results already put there go into the request.
					for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (!ServiceCallMetaInfo.isAxml(n, ServiceCallMetaInfo.SC)) {
							p.appendChild(d.importNode(n, true));
						}
					}
				}
			}
		}
		return method;
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (ServiceCallMetaInfo.isAxml(n, localName)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private ServiceClient createClient(String url, String action) throws Exception {
		ServiceClient client = new ServiceClient(configurationContext, null);
		Options options = new Options();
		options.setTo(new EndpointReference(url));
		// The SOAP action is "urn:" plus the method name, for example "urn:getWeather" for
		// methodName getWeather.
		options.setAction(new StringBuilder("urn:").append(action).toString());
		client.setOptions(options);
		return client;
	}

	private static void cleanup(ServiceClient client) {
		if (client != null) {
			try {
				// The transport is released before the client, and a failure here is only logged
				// at debug level. That way cleanup in a finally block never hides the call's own
				// result or exception.
				client.cleanupTransport();
				client.cleanup();
			} catch (Exception e) {
				LOGGER.debug("Cleanup failed", e);
			}
		}
	}

	/**
	 * @return the statuses of the documents and of their service calls (a DocumentsStatusResponse)
	 */
	public OMElement call_GET_STATUS() throws Exception {
		return Utilities.toOM(peer.getActivationStatusManager().getDocumentsStatus());
	}

	public OMElement call_OPTIMIZE(String docID, String strategy, String plan) throws Exception {
		return callOptimax("optimize", docID, strategy, plan);
	}

	public OMElement call_OPTIMIZE_EVALUATE(String docID, String strategy, String plan) throws Exception {
		return callOptimax("optimizeAndEvaluate", docID, strategy, plan);
	}

	/**
	 * Calls an operation of the peer's own OptimaxService.
	 */
	private OMElement callOptimax(String operation, String docID, String strategy, String plan) throws Exception {
		OMFactory f = OMAbstractFactory.getOMFactory();
		OMElement request = f.createOMElement(operation, null);
		f.createOMElement("docID", null, request).setText(docID);
		f.createOMElement("strategy", null, request).setText(strategy);
		f.createOMElement("plan", null, request).setText(plan);
		String url = new StringBuilder("http://localhost:").append(configurationContext.getProperty("RUNNING_PORT"))
				.append(configurationContext.getServiceContextPath()).append("/OptimaxService").toString();
		ServiceClient client = createClient(url, operation);
		try {
			OMElement response = client.sendReceive(request);
			// The response is built fully before the finally block cleans up the client, so it can
			// still be read once the transport is released.
			response.build();
			return response;
		} finally {
			cleanup(client);
		}
	}
}
