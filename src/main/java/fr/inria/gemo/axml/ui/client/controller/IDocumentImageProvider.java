/*
 * Declares no RPC methods; its servlet does all its work in plain GET requests.
 */
package fr.inria.gemo.axml.ui.client.controller;

import com.google.gwt.user.client.rpc.RemoteService;

public interface IDocumentImageProvider extends RemoteService {
	
}
