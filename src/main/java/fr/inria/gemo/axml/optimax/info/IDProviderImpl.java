package fr.inria.gemo.axml.optimax.info;

/**
 * The IDProvider of an optimizer that works on no document of any peer.
 */
public class IDProviderImpl implements IDProvider {

	public String getCurrentDocID() {
		return null;
	}

	public String getCurrentPeerID() {
		return null;
	}
}
