/*
 * Empty async pair from which ActiveXMLAgent creates a proxy and sets its endpoint.
 */
package fr.inria.gemo.axml.ui.client.controller;

public interface IDocumentImageProviderAsync {
	
}
