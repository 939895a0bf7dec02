/*
 * Answers each query with a new empty list or set, so the optimizer knows no services, no peers
 * and no costs. chooseProvider then finds no provider for any call and leaves every service URL
 * unchanged.
 */
package fr.inria.gemo.axml.optimax.info;

import fr.inria.gemo.axml.optimax.helping.OptimaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The default information: no other peer is known.
 */
public class P2PInformationImpl implements P2PInformation {

	public P2PInformationImpl() throws OptimaxException {
	}

	public List<List<String>> getPeerIDServiceNameEndPoint() {
		return new ArrayList<List<String>>();
	}

	public Set<String> getAllPeerIDs() {
		return new HashSet<String>();
	}

	public List<List<String>> getComCostForEachPairOfPeers() {
		return new ArrayList<List<String>>();
	}
}
