/*
 * Supplies peer network information from an XML resource: service entries give a peer, service
 * name and endpoint, and comCost entries give a cost between two peers. Each query fetches the
 * resource, serialises it and runs an XPath over the text, returning rows as lists of three
 * strings. An absent resource or any parsing failure is logged and yields the rows gathered so
 * far, possibly none.
 */
package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.Utilities;
import fr.inria.gemo.axml.db.IXMLResource;
import fr.inria.gemo.axml.db.helpers.IOnDemandResourceProvider;
import fr.inria.gemo.axml.optimax.info.P2PInformation;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class P2PInformationProviderFromFile implements P2PInformation {

	private static final Logger LOGGER = Logger.getLogger(P2PInformationProviderFromFile.class);
	private IOnDemandResourceProvider triples = null;

	public P2PInformationProviderFromFile(IOnDemandResourceProvider rp) {
		triples = rp;
	}

	protected P2PInformationProviderFromFile() {
	}

	/**
	 * Each row is [peer, serviceName, epr], taken from the first descendant of that name in each
	 * service element.
	 */
	public List<List<String>> getPeerIDServiceNameEndPoint() {
		List<List<String>> result = new ArrayList<List<String>>();
		try {
			IXMLResource res = triples.getResource();
			if (res != null) {
				XPath xPath = XPathFactory.newInstance().newXPath();
				NodeList nl = (NodeList) xPath.evaluate("//service", new InputSource(new StringReader(Utilities.serialize(res.getContentAsDOM(), true))),
						XPathConstants.NODESET);
				for (int i = 0; i < nl.getLength(); i++) {
					Element triple = (Element) nl.item(i);
					// If a service element lacks one of the three children, item(0) is null; the
					// exception is caught below, so rows read before it are still returned.
					String peer = triple.getElementsByTagName("peer").item(0).getTextContent();
					String svc = triple.getElementsByTagName("serviceName").item(0).getTextContent();
					String epr = triple.getElementsByTagName("epr").item(0).getTextContent();
					List<String> t = new ArrayList<String>();
					t.add(peer);
					t.add(svc);
					t.add(epr);
					result.add(t);
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(new StringBuilder("Found ").append(nl.getLength()).append(" triples (peerID, service name, service epr) about P2P network")
							.toString());
				}
				return result;
			}
			// Reached only when the resource is absent; the empty list is returned.
			LOGGER.warn(new StringBuilder("No triplets where found in ").append(triples.getResourceName()).toString());
		} catch (Exception e) {
			LOGGER.warn(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Collects the first column of every service row into a set, so a peer offering several
	 * services appears once.
	 */
	public Set<String> getAllPeerIDs() {
		Set<String> result = new HashSet<String>();
		List<List<String>> peersServices = getPeerIDServiceNameEndPoint();
		for (List<String> triple : peersServices) {
			result.add(triple.get(0));
		}
		return result;
	}

	/**
	 * Each row is [peerA, peerB, cost], with cost kept as raw text and parsed nowhere here.
	 */
	public List<List<String>> getComCostForEachPairOfPeers() {
		List<List<String>> result = new ArrayList<List<String>>();
		try {
			IXMLResource res = triples.getResource();
			if (res != null) {
				XPath xPath = XPathFactory.newInstance().newXPath();
				NodeList nl = (NodeList) xPath.evaluate("//comCost", new InputSource(new StringReader(Utilities.serialize(res.getContentAsDOM(), true))),
						XPathConstants.NODESET);
				for (int i = 0; i < nl.getLength(); i++) {
					Element triple = (Element) nl.item(i);
					String peerA = triple.getElementsByTagName("peerA").item(0).getTextContent();
					String peerB = triple.getElementsByTagName("peerB").item(0).getTextContent();
					String cost = triple.getElementsByTagName("cost").item(0).getTextContent();
					List<String> t = new ArrayList<String>();
					t.add(peerA);
					t.add(peerB);
					t.add(cost);
					result.add(t);
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(new StringBuilder("Found ").append(nl.getLength()).append(" triples (peerA, peerB, cost) about P2P network").toString());
				}
				return result;
			}
			LOGGER.warn(new StringBuilder("No triplets where found in ").append(triples.getResourceName()).toString());
		} catch (Exception e) {
			LOGGER.warn(e.getMessage(), e);
		}
		return result;
	}
}
