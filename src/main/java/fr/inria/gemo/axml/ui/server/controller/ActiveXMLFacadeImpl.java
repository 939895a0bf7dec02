/*
 * Server side of the ActiveXML facade, which answers both GWT RPC calls and plain GET form
 * submissions by forwarding them to the peer held in the context inherited from
 * PeerLifecycleManagerImpl. doGet first lets the parent handle start and stop, then picks one
 * action by which marker parameter is present and reads that action's arguments from form field
 * parameters. It writes a reply body only for the two optimize actions. Most calls go through the
 * peer's web service proxy, while document listing, release and status clearing go straight to the
 * peer's managers.
 */
package fr.inria.gemo.axml.ui.server.controller;

import fr.inria.gemo.axml.Utilities;
import fr.inria.gemo.axml.service.mat.gen.DocumentStatusType;
import fr.inria.gemo.axml.service.mat.gen.DocumentsStatusResponse;
import fr.inria.gemo.axml.service.mat.gen.ScStatusType;
import fr.inria.gemo.axml.ui.client.ActiveXMLClientConstants;
import fr.inria.gemo.axml.ui.client.controller.ActiveXMLFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.OMElement;
import org.apache.log4j.Logger;

/**
 * Each method checks for a peer first, so before start has created one the actions do nothing and
 * the queries return an empty list or an empty string.
 */
public class ActiveXMLFacadeImpl extends PeerLifecycleManagerImpl implements ActiveXMLFacade {
	
	private final static Logger LOGGER = Logger.getLogger(ActiveXMLFacadeImpl.class);
	
	public void init() throws ServletException {
		super.init();
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
										throws ServletException, IOException {
		// The parent handles the start and stop parameters before the action markers below are
		// tested.
		super.doGet(request, response);
		try {
			// The branches are tested in order and only the first marker found runs, so a request
			// carrying both tActivate and tEvaluate only activates.
			if (request.getParameter("sync") != null) {
				response.sendRedirect("index.jsp");
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_PROGRESS) != null) {
				releaseDocument(request.getParameter("lbProgress"));
				//no need to reply
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_ACTIVATE) != null) {
				activateServiceCall( request.getParameter("lbDocActivate"),  
									 request.getParameter("lbScActivate"));
				//no need to reply
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_EVALUATE_NODE) != null) {
				evaluateNode( request.getParameter("lbDocEvNode"),  
							  request.getParameter("lbScEvNode"));
				//no need to reply
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_EVALUATE) != null) {
				evaluate( request.getParameter("lbDocEv"));
				//no need to reply
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_OPTIMIZE) != null) {
				// Only the optimize branches answer with a body: the optimized document's id, or
				// an empty string when there is no peer or the reply holds none.
				String result = optimize( request.getParameter("lbDocOp"),  
										  request.getParameter("lbStrategyOp"),
										  request.getParameter("tbPlanOp"));
				response.getWriter().print(result);
			} else if (request.getParameter(ActiveXMLClientConstants.TYPE_OPTIMIZE_EVALUATE) != null) {
				String result = optimizeAndEvaluate( request.getParameter("lbDocOpEv"),  
										  			 request.getParameter("lbStrategyOpEv"),
										  			 request.getParameter("tbPlanOpEv"));
				response.getWriter().print(result);
			} else {
				LOGGER.debug(" NO ACTION DEFINED ");
			}
		} catch(Exception e) {
			// Any exception from an action is logged at warn level and rethrown as
			// ServletException with the original cause attached.
			LOGGER.warn("Exception "+e);
			throw new ServletException("exception : ",e);
		}
	}
	
	// -- ActiveXMLFacade implementation --
	
	public void activateServiceCall(String docId, String scId) throws Exception{
		if (activeXMLContext.getPeer() != null)
			activeXMLContext.getPeer().getWebServiceProxy().call_ACTIVATE(docId, scId, false);
	}
	
	public void evaluateNode(String docId, String scId) throws Exception{
		if (activeXMLContext.getPeer() != null)
			activeXMLContext.getPeer().getWebServiceProxy().call_EVALUATE_NODE(docId, scId, false);
	}
	
	public void evaluate(String docId) throws Exception{
		if (activeXMLContext.getPeer() != null)
			activeXMLContext.getPeer().getWebServiceProxy().call_EVALUATE(docId, false);
	}
	
	/**
	 * With no peer this returns a fresh empty list rather than null, so callers can iterate over
	 * it.
	 */
	public List getPathsToManagedDocuments() {
		if (activeXMLContext.getPeer() == null)
			return new ArrayList();
		return activeXMLContext.getPeer().getDocumentManager().listDocuments();
	}
	
	public String getDocumentsStatus() throws Exception {
		String text = "";
		
		if (activeXMLContext.getPeer() != null) {
		
			// The status comes back as XML, which is serialized to text and unmarshalled into
			// DocumentsStatusResponse before it is formatted.
			OMElement result = activeXMLContext.getPeer().getWebServiceProxy().call_GET_STATUS();
			 
			//we reply with a pre-formated string
			DocumentsStatusResponse r = (DocumentsStatusResponse) 
				Utilities.unmarshallAsValue(Utilities.serialize(result), new Class[] { DocumentsStatusResponse.class });
			
			//convert response to text
			List<DocumentStatusType> resultDocsStatus = r.getDoc();
			// Example: a doc D with status S and one service call C with status T gives the line
			// Doc D : S followed by a tab-indented line ScID: C : T, each ending in a newline.
			for (DocumentStatusType documentStatusType : resultDocsStatus) {
				text += "Doc " + 
				documentStatusType.getDocID() + " : " + 
				documentStatusType.getStatus() + "\n";
				
				List<ScStatusType> resultScs = documentStatusType.getSc();
				for (ScStatusType scStatusType : resultScs) {
					text += "\t ScID: " + 
							 scStatusType.getScID() + " : " +
							 scStatusType.getStatus() + "\n";
				}
			}
		}
		return text;
	}
	
	public void clearDocumentsStatus() {
		if (activeXMLContext.getPeer() != null)
			activeXMLContext.getPeer().getActivationStatusManager().clearDocumentsStatus();
	}

	public void releaseDocument(String path) throws Exception {
		if (activeXMLContext.getPeer() != null)
			activeXMLContext.getPeer().getDocumentManager().releaseDocument(path);
	}
	
	public String optimize (String document, String strategyFile, String plan) throws Exception{
		String optimizedDoc = "";
		if (activeXMLContext.getPeer() != null) {
			 OMElement resp = activeXMLContext.getPeer().getWebServiceProxy().call_OPTIMIZE(document, strategyFile, plan);
			
			if (resp != null) {
				LOGGER.trace("optimize response: " + Utilities.serialize(resp));
				// Only the first docID child counts, and a reply without one leaves the empty
				// string as the result.
				Iterator<OMElement> i = resp.getChildElements();
				OMElement child;
				// the first docID child holds the optimized document
				while (i.hasNext()) {
					 child = i.next();
					if (child.getLocalName().equals("docID")) {
						optimizedDoc = child.getText();
						break;
					}
				}
				
			} 
		}
		return optimizedDoc;
	}
	
	public String optimizeAndEvaluate (String document, String strategyFile, String plan) throws Exception{
		String optimizedDoc = "";
		if (activeXMLContext.getPeer() != null) {
			 // Works like optimize but uses the combined optimize-and-evaluate call; the reply is
			 // parsed the same way, taking the text of the first docID child.
			 OMElement resp = activeXMLContext.getPeer().getWebServiceProxy().call_OPTIMIZE_EVALUATE(document, strategyFile, plan);
			
			if (resp != null){
				LOGGER.trace("optimizeAndEvaluate response: " + Utilities.serialize(resp));
				Iterator<OMElement> i = resp.getChildElements();
				OMElement child;
				// the first docID child holds the optimized document
				while (i.hasNext()) {
					 child = i.next();
					if (child.getLocalName().equals("docID")) {
						optimizedDoc = child.getText();
						break;
					}
				}
			}
		}
		return optimizedDoc;
	}
}
