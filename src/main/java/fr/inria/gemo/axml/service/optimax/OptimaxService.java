/*
 * Exposes two web service operations that take a request element naming a stored document, a
 * strategy resource and optionally a plan number, and answer with the name of an optimized plan
 * document. Each operation gets the peer from the ActiveXML context in the current Axis2 message
 * context. construct then fills toOptimize, strategy and planNumber, which the transformer call
 * reads next. optimize only builds the plan; optimizeAndEvaluate also evaluates it. Transformer
 * failures yield an empty response element, while a missing request part raises
 * IllegalArgumentException.
 */
package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.Utilities;
import fr.inria.gemo.axml.client.IActivationStatusManager;
import fr.inria.gemo.axml.client.WebServiceProxy;
import fr.inria.gemo.axml.db.IResult;
import fr.inria.gemo.axml.management.IDocumentManager;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.peer.ActiveXMLContext;
import fr.inria.gemo.axml.peer.IPeer;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class OptimaxService {

	private static final Logger LOGGER = Logger.getLogger(OptimaxService.class);
	/**
	 * These three are instance state: construct sets them and the calling operation reads them
	 * right after, so they must be set in that order.
	 */
	private IPersistentActiveXMLData toOptimize = null;
	private Document strategy = null;
	/**
	 * planNumber only rises, since construct keeps the larger of it and the requested plan: with 0
	 * held and plan 3 sent it becomes 3, and a later plan 1 on the same instance leaves it at 3.
	 */
	private int planNumber = 0;
	IDocumentManager dm = null;
	IPeer peer = null;
	WebServiceProxy wsp = null;
	IActivationStatusManager asm = null;

	private void initContext() {
		MessageContext messageContext = MessageContext.getCurrentMessageContext();
		// Uses the same key the startup listener uses; a missing context throws
		// IllegalStateException before peer is dereferenced.
		ActiveXMLContext activeXMLContext = (ActiveXMLContext) messageContext.getProperty("active-xml-context-in-message-context-or-servlet-context");
		if(activeXMLContext!=null) {
			this.peer = activeXMLContext.getPeer();
		} else {
			throw new IllegalStateException("ActiveXML context was not found in any message contexts");
		}
		dm = peer.getDocumentManager();
		wsp = peer.getWebServiceProxy();
		asm = peer.getActivationStatusManager();
	}

	private void construct(OMElement payload) {
		initContext();
		QName elName = null;
		// Child names follow the payload's namespace: if it has one, docID is looked up in that
		// URI, otherwise unqualified.
		if (payload.getNamespace() != null) {
			elName = new QName(payload.getNamespace().getNamespaceURI(), "docID");
		} else {
			elName = new QName("docID");
		}
		Iterator<OMElement> i = payload.getChildrenWithName(elName);
		// Only the first docID child is used; a lookup failure is only logged, leaving toOptimize
		// as it was, and the null check at the end turns that into Document not found.
		if (i.hasNext()) {
			try {
				String docID = i.next().getText().trim();
				toOptimize = dm.getDocumentForEvaluation(docID);
			} catch (Exception e) {
				LOGGER.warn("Document for evaluation not obtained", e);
			}
		} else {
			throw new IllegalArgumentException("Document is not specified");
		}
		elName = null;
		if (payload.getNamespace() != null) {
			elName = new QName(payload.getNamespace().getNamespaceURI(), "strategy");
		} else {
			elName = new QName("strategy");
		}
		i = payload.getChildrenWithName(elName);
		if (i.hasNext()) {
			try {
				String strategyFileName = i.next().getText().trim();
				// quotes are doubled to stay inside the XQuery string literal
				String xQuery = new StringBuilder("doc('").append(strategyFileName.replace("'", "''")).append("')").toString();
				// The strategy is read as a whole stored document through doc(), and the result
				// text is reparsed into a DOM whose owner document is kept.
				IResult result = dm.getConnectionProvider().provideConnection().createStatement().executeXQuery(xQuery);
				String str = result.toString();
				LOGGER.trace(new StringBuilder("STRATEGY result= ").append(str).toString());
				strategy = Utilities.toDOM(str).getOwnerDocument();
			} catch (Exception e) {
                LOGGER.debug("Exception " + e.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Strategy is not specified");
		}
		elName = null;
		if (payload.getNamespace() != null) {
			elName = new QName(payload.getNamespace().getNamespaceURI(), "plan");
		} else {
			elName = new QName("plan");
		}
		i = payload.getChildrenWithName(elName);
		// The plan element is optional; without it planNumber keeps its value, and text that is
		// not an integer, including an empty string after trimming, is ignored.
		if (i.hasNext()) {
			try {
				String number = i.next().getText();
				if (number == null) {
					number = String.valueOf(planNumber);
				} else {
					number = number.trim();
				}
				planNumber = Math.max(planNumber, Integer.parseInt(number));
			} catch (NumberFormatException e) {
			}
		}
		// Both checks run after all parsing, so a document or strategy that failed to load is
		// reported here rather than where it was fetched.
		if (toOptimize == null) {
			throw new IllegalArgumentException("Document not found");
		}
		if (strategy == null) {
			throw new IllegalArgumentException("Strategy not found");
		}
	}

	public OMElement optimize(OMElement element) throws Exception {
		// build() reads the whole streamed payload before detach() cuts it from the incoming
		// message, so it stays navigable afterward.
		element.build();
		element.detach();
		String response = "<optimizeResponse/>";
		OptimizerAsEvaluatingActiveXMLDocumentTransformer transformer;
		try {
			construct(element);
			// false: the plan is built and stored but not evaluated.
			transformer = new OptimizerAsEvaluatingActiveXMLDocumentTransformer(peer, toOptimize, false);
			// Integer.valueOf never yields null, so from this service the transformer always takes
			// its plan-number branch.
			String optimizedDocName = transformer.transform(strategy, Integer.valueOf(planNumber));
			LOGGER.debug(new StringBuilder("Path to optimized doc: ").append(optimizedDocName).toString());

			// construct the response
			response = new StringBuilder("<optimizeResponse><docID>").append(optimizedDocName).append("</docID></optimizeResponse>").toString();
		} catch (ActiveXMLException e) {
			// Only transformer failures land here and give the bare response; exceptions from
			// construct propagate after the finally block runs.
			LOGGER.warn("Optimization failed", e);
		} finally {
			// Released whether or not optimization succeeded.
			if (toOptimize != null) {
				dm.releaseDocument(toOptimize.getDocID());
			}
		}
		return Utilities.toOM(response);
	}

	public OMElement optimizeAndEvaluate(OMElement element) throws Exception {
		element.build();
		element.detach();
		String response = "<optimizeAndEvaluateResponse/>";
		OptimizerAsEvaluatingActiveXMLDocumentTransformer transformer;
		String optimizedDocName = null;
		try {
			construct(element);
			// true makes the transformer also evaluate the plan and attach result integrators to
			// the source's service calls.
			transformer = new OptimizerAsEvaluatingActiveXMLDocumentTransformer(peer, toOptimize, true);
			optimizedDocName = transformer.transform(strategy, Integer.valueOf(planNumber));
			LOGGER.debug(new StringBuilder("Path to optimized doc: ").append(optimizedDocName).toString());

			// construct the response
			response = new StringBuilder("<optimizeAndEvaluateResponse><docID>").append(optimizedDocName).append("</docID></optimizeAndEvaluateResponse>")
					.toString();
		} catch (ActiveXMLException e) {
			LOGGER.warn("Optimization failed", e);
		} finally {
			// with no plan, no results come into the document
			if (toOptimize != null && optimizedDocName == null) {
				dm.releaseDocument(toOptimize.getDocID());
			}
		}
		return Utilities.toOM(response);
	}
}
