package fr.inria.gemo.axml.peer;

import fr.inria.gemo.axml.client.ActivationStatusManager;
import fr.inria.gemo.axml.client.IActivationStatusManager;
import fr.inria.gemo.axml.client.WebServiceProxy;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.management.DocumentManager;
import fr.inria.gemo.axml.management.IDocumentManager;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.log4j.Logger;

/**
 * A peer on the repository that its subclass connects to.
 */
public abstract class Peer implements IPeer {

	private static final Logger LOGGER = Logger.getLogger(Peer.class);
	private final ConfigurationContext configurationContext;
	private volatile State state = State.OFF;
	private IDocumentManager documentManager = null;
	private IActivationStatusManager activationStatusManager = null;
	private WebServiceProxy webServiceProxy = null;

	/**
	 * @param configurationContext the Axis2 configuration that the peer's web service calls use
	 */
	public Peer(ConfigurationContext configurationContext) {
		this.configurationContext = configurationContext;
	}

	protected abstract IConnectionProvider getConnectionProvider();

	/**
	 * Connects to the repository and builds the peer's parts.
	 */
	public synchronized void start() {
		getConnectionProvider().provideConnection();
		activationStatusManager = new ActivationStatusManager();
		documentManager = new DocumentManager(getConnectionProvider(), activationStatusManager);
		webServiceProxy = new WebServiceProxy(this, configurationContext);
		state = State.ON;
		LOGGER.info(new StringBuilder("Peer ").append(getPeerID()).append(" started on ").append(documentManager.getCollectionPath()).toString());
	}

	public synchronized void stop() {
		state = State.OFF;
		LOGGER.info(new StringBuilder("Peer ").append(getPeerID()).append(" stopped").toString());
	}

	public State getState() {
		return state;
	}

	/**
	 * Waits for a start under way, as the parts are made by it.
	 */
	public synchronized IDocumentManager getDocumentManager() {
		return documentManager;
	}

	public synchronized IActivationStatusManager getActivationStatusManager() {
		return activationStatusManager;
	}

	public synchronized WebServiceProxy getWebServiceProxy() {
		return webServiceProxy;
	}
}
