/*
 * Holds one client-side proxy for each of the three remote services and binds each proxy to its
 * servlet path when the class is first loaded. GWT.create builds the proxies, the static block
 * casts each one to ServiceDefTarget and points it at the module base URL plus a fixed suffix, and
 * the getters hand out those shared instances. Every caller therefore uses the same proxy, already
 * configured.
 */
package fr.inria.gemo.axml.ui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import fr.inria.gemo.axml.ui.client.controller.ActiveXMLFacade;
import fr.inria.gemo.axml.ui.client.controller.ActiveXMLFacadeAsync;
import fr.inria.gemo.axml.ui.client.controller.IDocumentImageProvider;
import fr.inria.gemo.axml.ui.client.controller.IDocumentImageProviderAsync;
import fr.inria.gemo.axml.ui.client.controller.IRepositoryFacade;
import fr.inria.gemo.axml.ui.client.controller.IRepositoryFacadeAsync;

public class ActiveXMLAgent {
	
	private final static ActiveXMLFacadeAsync 	axml = GWT.create(ActiveXMLFacade.class);
	private final static IRepositoryFacadeAsync repository = GWT.create(IRepositoryFacade.class);
	private final static IDocumentImageProviderAsync img = GWT.create(IDocumentImageProvider.class);
	
	static {
	    ServiceDefTarget endpoint = (ServiceDefTarget) axml;
	    // Endpoints are relative to the module base URL, so the suffixes axml, repository and img
	    // must match the servlets' URL mappings.
	    String moduleRelativeURL = GWT.getModuleBaseURL() + "axml";
	    endpoint.setServiceEntryPoint(moduleRelativeURL);
	    
	    endpoint = (ServiceDefTarget) repository;
	    moduleRelativeURL = GWT.getModuleBaseURL() + "repository";
	    endpoint.setServiceEntryPoint(moduleRelativeURL);
	    
	    endpoint = (ServiceDefTarget) img;
	    moduleRelativeURL = GWT.getModuleBaseURL() + "img";
	    endpoint.setServiceEntryPoint(moduleRelativeURL);
	}
	
	
	public static ActiveXMLFacadeAsync getActiveXMLFacadeService() {
		return axml;
	}
	
	public static IRepositoryFacadeAsync getRepositoryFacadeService() {
		return repository;
	}

	public static IDocumentImageProviderAsync getDocumentImageProviderService() {
		return img;
	}
	
	public static void logError(String msg, Throwable e) {
		GWT.log(msg, e);
	}
	
}
