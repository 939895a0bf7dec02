package fr.inria.gemo.axml.optimax.info;

import java.util.List;
import java.util.Set;

/**
 * What the optimizer knows of the network of peers.
 */
public interface P2PInformation {

	/**
	 * @return (peer id, service name, service end point) for each service that a peer offers
	 */
	public List<List<String>> getPeerIDServiceNameEndPoint();

	public Set<String> getAllPeerIDs();

	/**
	 * @return (peer A, peer B, communication cost) for each pair of peers whose cost is known
	 */
	public List<List<String>> getComCostForEachPairOfPeers();
}
