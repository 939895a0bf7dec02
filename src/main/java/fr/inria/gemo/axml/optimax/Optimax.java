package fr.inria.gemo.axml.optimax;

import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;
import fr.inria.gemo.axml.optimax.helping.OptimaxException;
import fr.inria.gemo.axml.optimax.info.IDProvider;
import fr.inria.gemo.axml.optimax.info.P2PInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites an ActiveXML document into a plan, by the rules of a strategy document: the rule elements
 * that are children of its root, applied in order.
 */
public class Optimax {

	private static final Logger LOGGER = Logger.getLogger(Optimax.class);
	private static final String RULE = "rule";
	/** Sends each service call to a peer that offers its service, ranked by communication cost. */
	private static final String CHOOSE_PROVIDER = "chooseProvider";
	private final IDProvider ids;
	private final P2PInformation p2pInfo;

	public Optimax(IDProvider ids, P2PInformation p2pInfo) {
		this.ids = ids;
		this.p2pInfo = p2pInfo;
	}

	/**
	 * @return the cheapest plan
	 */
	public Document optimize(Document d, Document strategy) throws OptimaxException {
		return optimize(d, strategy, 0);
	}

	/**
	 * @param strategy null applies chooseProvider
	 * @param plan the rank of the plan, 0 the cheapest; past the last, the last
	 * @return a rewritten copy of the document
	 */
	public Document optimize(Document d, Document strategy, int plan) throws OptimaxException {
		List<String> rules = new ArrayList<String>();
		if (strategy == null) {
			rules.add(CHOOSE_PROVIDER);
		} else {
			for (Node n = strategy.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (RULE.equals(n.getLocalName())) {
					rules.add(n.getTextContent().trim());
				}
			}
		}
		Document result = (Document) d.cloneNode(true);
		for (String rule : rules) {
			if (!CHOOSE_PROVIDER.equals(rule)) {
				throw new OptimaxException(new StringBuilder("Unknown rule: ").append(rule).toString());
			}
			chooseProvider(result, plan);
		}
		return result;
	}

	private void chooseProvider(Document d, int plan) {
		final String peer = ids.getCurrentPeerID();
		final List<List<String>> costs = p2pInfo.getComCostForEachPairOfPeers();
		List<List<String>> services = p2pInfo.getPeerIDServiceNameEndPoint();
		NodeList scs = d.getElementsByTagNameNS(ServiceCallMetaInfo.NAMESPACE, ServiceCallMetaInfo.SC);
		for (int i = 0; i < scs.getLength(); i++) {
			Element sc = (Element) scs.item(i);
			List<List<String>> providers = new ArrayList<List<String>>();
			for (List<String> service : services) {
				if (service.get(1).equals(sc.getAttribute(ServiceCallMetaInfo.ATTR_METHOD_NAME))) {
					providers.add(service);
				}
			}
			if (providers.isEmpty()) {
				LOGGER.debug(new StringBuilder("No provider known for ").append(sc.getAttribute(ServiceCallMetaInfo.ATTR_ID)).toString());
				continue;
			}
			Collections.sort(providers, new Comparator<List<String>>() {
				public int compare(List<String> a, List<String> b) {
					return Double.compare(cost(peer, a.get(0), costs), cost(peer, b.get(0), costs));
				}
			});
			String epr = providers.get(Math.min(plan, providers.size() - 1)).get(2);
			LOGGER.debug(new StringBuilder(String.valueOf(ids.getCurrentDocID())).append(": ")
					.append(sc.getAttribute(ServiceCallMetaInfo.ATTR_ID)).append(" goes to ").append(epr).toString());
			sc.setAttribute(ServiceCallMetaInfo.ATTR_SERVICE_URL, epr);
		}
	}

	/**
	 * @return 0 for the same peer, the cost of the pair in either order, else the default cost
	 */
	private static double cost(String peerA, String peerB, List<List<String>> costs) {
		if (peerB.equals(peerA)) {
			return 0;
		}
		for (List<String> c : costs) {
			if ((c.get(0).equals(peerA) && c.get(1).equals(peerB)) || (c.get(0).equals(peerB) && c.get(1).equals(peerA))) {
				return Double.parseDouble(c.get(2).trim());
			}
		}
		return Parameters.getDefaultCost();
	}
}
