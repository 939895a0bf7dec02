package fr.inria.gemo.axml.optimax.info;

/**
 * Tells the optimizer which document it works on, and for which peer.
 */
public interface IDProvider {

	public String getCurrentDocID();

	public String getCurrentPeerID();
}
