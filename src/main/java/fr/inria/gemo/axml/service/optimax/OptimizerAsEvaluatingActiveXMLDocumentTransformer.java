/*
 * Optimizes an active XML document into a plan document and, when asked, evaluates that plan so
 * its results reach the source's service calls. The constructor fixes a work collection under the
 * system collection and reads peer network data from triples.xml there, or uses default data when
 * that resource is absent. transform copies the source into a time-stamped folder of the work
 * collection, runs Optimax on the copy, stores the plan under an (uneval) name and optionally
 * evaluates it. prepareWorkingSpace must run first, since it sets documentToTransform, which
 * supplies the plan's document ID.
 */
package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.Utilities;
import fr.inria.gemo.axml.client.IClient;
import fr.inria.gemo.axml.db.IResult;
import fr.inria.gemo.axml.db.helpers.CloningConnectionProvider;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.db.helpers.IOnDemandResourceProvider;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.model.helpers.ResourceProxy;
import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;
import fr.inria.gemo.axml.optimax.Optimax;
import fr.inria.gemo.axml.optimax.Parameters;
import fr.inria.gemo.axml.optimax.helping.OptimaxException;
import fr.inria.gemo.axml.optimax.info.IDProvider;
import fr.inria.gemo.axml.optimax.info.P2PInformation;
import fr.inria.gemo.axml.optimax.info.P2PInformationImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Optimizes an ActiveXML document.
 */
public class OptimizerAsEvaluatingActiveXMLDocumentTransformer implements IActiveXMLDocumentTransformer {

	private static final Logger LOGGER = Logger.getLogger(OptimizerAsEvaluatingActiveXMLDocumentTransformer.class);
	private WrappedDocumentToTransform documentToTransform = null;
	private IClient peer = null;
	private IPersistentActiveXMLData interestedDocument = null;
	private IConnectionProvider workCollectionConnectionProvider = null;
	private static final String WORK_COLLECTION_SUFFIX = "optimax/";
	/**
	 * Replaced in the constructor by the system collection path plus optimax/.
	 */
	private String workCollection = "system/";
	private static final String TRIPLES_FILE = "triples.xml";
	private P2PInformation p2pInfo = null;
	private boolean evaluate = true;

	public OptimizerAsEvaluatingActiveXMLDocumentTransformer(IClient peer, IPersistentActiveXMLData doc) throws ActiveXMLException {
		this(peer, doc, true);
	}

	public OptimizerAsEvaluatingActiveXMLDocumentTransformer(IClient peer, IPersistentActiveXMLData doc, boolean evaluate) throws ActiveXMLException {
		// Example: a system collection of sys/ gives sys/optimax/; the cloning provider is given
		// that collection, and later relative names are passed to it.
		workCollection = new StringBuilder(String.valueOf(peer.getDocumentManager().getSystemCollection())).append(WORK_COLLECTION_SUFFIX).toString();
		workCollectionConnectionProvider = new CloningConnectionProvider(peer.getDocumentManager().getConnectionProvider().provideConnection(),
				workCollection);
		this.peer = peer;
		this.interestedDocument = doc;
		IOnDemandResourceProvider triples = new ResourceProxy(getWorkCollectionConnectionProvider(), TRIPLES_FILE);
		try {
			// Optimax parameters are initialised before any P2P information is built; a failure
			// aborts construction as ActiveXMLException.
			Parameters.init();
		} catch (Exception e) {
			throw new ActiveXMLException(e);
		}
		if (triples.getResource() != null) {
			p2pInfo = new P2PInformationProviderFromFile(triples);
		} else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(new StringBuilder(String.valueOf(workCollection)).append(TRIPLES_FILE)
						.append(": Not found, will use default information").toString());
			}
			try {
				p2pInfo = new P2PInformationImpl();
			} catch (OptimaxException e) {
				throw new ActiveXMLException(e);
			}
		}
		this.evaluate = evaluate;
	}

	public String transform() throws ActiveXMLException {
		// With both arguments null, transform takes the two-argument optimize call with a null
		// strategy.
		return this.transform(null, null);
	}

	public String transform(Document strategy, Integer planNumber) throws ActiveXMLException {
		try {
			String relativeWorkingPlanLocation = prepareWorkingSpace();
			// Example: 14-05-09.123/(eval)a_b.xml becomes 14-05-09.123/(uneval)a_b.xml; the
			// unevaluated plan is stored under this name, while the (eval) name is the evaluated
			// plan's ID.
			String relativeWorkingPlanLocation_UNEVALUATED = relativeWorkingPlanLocation.replace("(eval)", "(uneval)");
			LOGGER.trace(new StringBuilder("docid:").append(documentToTransform.getCurrentDocID()).append(", peerid:").append(documentToTransform.getCurrentPeerID())
					.toString());
			Optimax optimax = new Optimax(documentToTransform, p2pInfo);
			// Optimax works on the stored working copy, reparsed into a DOM, not on the source
			// document.
			Document d = Utilities.toDOM(documentToTransform.getResourceProvider().getResource().getContentAsString()).getOwnerDocument();
			if (planNumber == null) {
				LOGGER.trace(new StringBuilder("to be optimized document ").append(Utilities.serialize(d.getDocumentElement())).toString());
				d = optimax.optimize(d, strategy);
				LOGGER.trace(new StringBuilder("optimized document ").append(Utilities.serialize(d.getDocumentElement())).toString());
			} else {
				LOGGER.trace(new StringBuilder("to be optimized document ").append(Utilities.serialize(d.getDocumentElement())).toString());
				d = optimax.optimize(d, strategy, planNumber);
				LOGGER.trace(new StringBuilder("optimized document ").append(Utilities.serialize(d.getDocumentElement())).toString());
			}
			// The unevaluated plan is always stored, even when evaluation follows, and its full
			// path is the return value.
			getWorkCollectionConnectionProvider().provideConnection().createManipulatingStatement()
					.createXMLResource(relativeWorkingPlanLocation_UNEVALUATED, d);
			if (evaluate) {
				evaluatePlan(d);
			}

			return new StringBuilder(String.valueOf(documentToTransform.getResourceProvider().getCollectionPath()))
					.append(relativeWorkingPlanLocation_UNEVALUATED).toString();
		} catch (Exception e) {
			// Any failure, including storage and evaluation errors, is rethrown wrapped in
			// ActiveXMLException.
			throw new ActiveXMLException(e);
		}
	}

	private String prepareWorkingSpace() throws Exception {
		// Now prepare working collection
		// First create a copy of the doc to be transformed in respect to
		// the work collection
		String timestamp = new SimpleDateFormat("HH-mm-ss.S").format(new Date());
		String relativeWorkingCopyLocation = new StringBuilder(String.valueOf(timestamp)).append("/").append("(orig)")
				.append(getInterestedDocument().getDocID().replace('/', '_')).toString();
		final String relativeWorkingPlanLocation = new StringBuilder(String.valueOf(timestamp)).append("/").append("(eval)")
				.append(getInterestedDocument().getDocID().replace('/', '_')).toString();
		String xQuery = getInterestedDocument().getXPath();
		// The document's XPath is run as an XQuery on the peer's main connection, fetching the
		// content to be optimized.
		IResult forOptimax = getPeer().getDocumentManager().getConnectionProvider().provideConnection().createStatement().executeXQuery(xQuery);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document d = dbf.newDocumentBuilder().newDocument();
		// The result node belongs to another document, so it is deep-imported into a fresh
		// namespace-aware document before appending.
		Node imported = d.importNode(forOptimax.getDOM(), true);
		d.appendChild(imported);

		getWorkCollectionConnectionProvider().provideConnection().createManipulatingStatement().createXMLResource(relativeWorkingCopyLocation, d);
		ResourceProxy rp = new ResourceProxy(getWorkCollectionConnectionProvider(), relativeWorkingCopyLocation);
		// The wrapper reports the full evaluated-plan path in the work collection as its current
		// document ID and this peer's ID as its peer ID; evaluatePlan reads that ID.
		documentToTransform = new WrappedDocumentToTransform(rp) {
			@Override
			public String getCurrentDocID() {
				return new StringBuilder(String.valueOf(workCollection)).append(relativeWorkingPlanLocation).toString();
			}

			@Override
			public String getCurrentPeerID() {
				return getPeer().getPeerID();
			}
		};
		return relativeWorkingPlanLocation;
	}

	private void evaluatePlan(Document optimized) throws Exception {
		IDProvider planIDs = documentToTransform;
		// The plan is stored through the peer's main connection at the full plan ID, then
		// registered with the document manager so its service calls can be looked up by ID.
		getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement()
				.createXMLResource(planIDs.getCurrentDocID(), optimized);
		IPersistentActiveXMLData plan = getPeer().getDocumentManager().manageDocument(planIDs.getCurrentDocID());
		// Each service call of the source is paired with the plan's call of the same ID; unmatched
		// calls are logged and left unactivated.
		for (IActiveXMLServiceCall realServiceCall : getInterestedDocument().getChildServiceCalls()) {
			IActiveXMLServiceCall producer = plan.getServiceCall(realServiceCall.getId());
			if (producer == null) {
				LOGGER.warn(new StringBuilder(String.valueOf(realServiceCall.getId())).append(": Will not be able to get results from the plan").toString());
				continue;
			}
			// The real call is activated with the current time and an integrator is attached to
			// the plan's producer call, both before evaluation starts so no state change of the
			// plan is missed.
			realServiceCall.activate(new GregorianCalendar());
			IResultIntegrator ri = new ResultIntegrator(realServiceCall) {
				protected IClient getPeer() {
					return OptimizerAsEvaluatingActiveXMLDocumentTransformer.this.getPeer();
				}
			};
			producer.addServiceCallStateListener(ri);
		}
		// Evaluation of the whole plan starts only after every matched call has its listener.
		getPeer().getWebServiceProxy().call_EVALUATE(plan, false);
	}

	private IPersistentActiveXMLData getInterestedDocument() {
		return interestedDocument;
	}

	private IClient getPeer() {
		return peer;
	}

	protected IConnectionProvider getWorkCollectionConnectionProvider() {
		return workCollectionConnectionProvider;
	}
}
