package fr.inria.gemo.axml.service.optimax;

import fr.inria.gemo.axml.model.helpers.ResourceProxy;
import fr.inria.gemo.axml.optimax.info.IDProvider;

/**
 * A document given to the optimizer: its working copy, and the IDs that the optimizer asks for.
 */
public abstract class WrappedDocumentToTransform implements IDProvider {

	private final ResourceProxy resourceProvider;

	public WrappedDocumentToTransform(ResourceProxy resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	public ResourceProxy getResourceProvider() {
		return resourceProvider;
	}
}
