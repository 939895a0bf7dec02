package fr.inria.gemo.axml.peer;

/**
 * Holds the peer shared by the servlets and the Axis2 services of the web application.
 */
public class ActiveXMLContext {

	private volatile IPeer peer = null;

	public IPeer getPeer() {
		return peer;
	}

	public void setPeer(IPeer peer) {
		this.peer = peer;
	}
}
