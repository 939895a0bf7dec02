package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.model.sc.ServiceCallStateListener;

/**
 * For a given service call, integrates the results into the source active document.
 */
public interface IResultIntegrator extends ServiceCallStateListener {
}
