package fr.inria.gemo.axml.peer;

import fr.inria.gemo.axml.ILifecycle;
import fr.inria.gemo.axml.client.IActivationStatusManager;
import fr.inria.gemo.axml.client.IClient;

/**
 * An ActiveXML peer: a client of web services that can be started and stopped.
 */
public interface IPeer extends IClient, ILifecycle {

	public IActivationStatusManager getActivationStatusManager();
}
