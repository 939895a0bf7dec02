package fr.inria.gemo.axml.model.sc;

/**
 * Is told each time the state of a service call changes.
 */
public interface ServiceCallStateListener {

	public void serviceCallStateChanged(IActiveXMLServiceCall serviceCall);
}
