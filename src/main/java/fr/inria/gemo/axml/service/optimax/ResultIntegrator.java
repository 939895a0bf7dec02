package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.client.IClient;
import fr.inria.gemo.axml.model.IPersistentActiveXMLData;
import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;

import org.apache.log4j.Logger;

/**
 * Listens to a producer of a plan: once it has completed, its results go after the real service call,
 * whose document is stored back; the real call fails when the producer fails.
 */
public abstract class ResultIntegrator implements IResultIntegrator {

	private static final Logger LOGGER = Logger.getLogger(ResultIntegrator.class);
	private final IActiveXMLServiceCall realServiceCall;

	public ResultIntegrator(IActiveXMLServiceCall realServiceCall) {
		this.realServiceCall = realServiceCall;
	}

	protected abstract IClient getPeer();

	public void serviceCallStateChanged(IActiveXMLServiceCall producer) {
		if (producer.getState() == IActiveXMLServiceCall.State.FAILED) {
			realServiceCall.fail();
		} else if (producer.getState() == IActiveXMLServiceCall.State.COMPLETED) {
			IPersistentActiveXMLData doc = realServiceCall.getDocument();
			synchronized (doc) {
				realServiceCall.complete(producer.getResults());
				try {
					getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement()
							.createXMLResource(doc.getDocID(), doc.getDocument());
				} catch (Exception e) {
					LOGGER.warn(new StringBuilder("Cannot store ").append(doc.getDocID()).toString(), e);
				}
			}
		}
	}
}
