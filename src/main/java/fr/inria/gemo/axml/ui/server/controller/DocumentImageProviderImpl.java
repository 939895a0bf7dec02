/*
 * Renders a stored document as an image on a GET request that carries the tGenImg marker. It
 * fetches the document named by lbDocGenImg from the peer's repository with an XPath doc() query
 * and copies the result into a fresh namespace-aware DOM. It then draws that DOM with the Optimax
 * utilities, stores the bytes back as a binary resource named after the document, and replies with
 * the resource name. Requests without the marker get an empty response.
 */
package fr.inria.gemo.axml.ui.server.controller;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import fr.inria.gemo.axml.db.IResult;
import fr.inria.gemo.axml.optimax.Optimax;
import fr.inria.gemo.axml.optimax.Parameters;
import fr.inria.gemo.axml.optimax.helping.OptimaxException;
import fr.inria.gemo.axml.optimax.helping.Utilities;
import fr.inria.gemo.axml.optimax.info.IDProviderImpl;
import fr.inria.gemo.axml.optimax.info.P2PInformationImpl;
import fr.inria.gemo.axml.peer.ActiveXMLContext;
import fr.inria.gemo.axml.ui.client.ActiveXMLClientConstants;
import fr.inria.gemo.axml.ui.client.controller.IDocumentImageProvider;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressWarnings("serial")
public class DocumentImageProviderImpl extends RemoteServiceServlet implements IDocumentImageProvider {
	
	/**
	 * Set in init from the same servlet-context attribute that PeerLifecycleManagerImpl reads, so
	 * both servlets see the peer that class creates.
	 */
	protected ActiveXMLContext activeXMLContext = null;
	
	public void init() throws ServletException {
		super.init();
		activeXMLContext = (ActiveXMLContext)
			getServletContext().getAttribute
			("active-xml-context-in-message-context-or-servlet-context");
	}
	
	@Override
	protected void doGet(
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		if (request.getParameter(ActiveXMLClientConstants.TYPE_GEN_IMG) != null) {
			
			byte[] image = new byte[0];
			
			//create an xml containing the document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document d = null;
			String docID = null;
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				d = db.newDocument();
				
				docID = request.getParameter("lbDocGenImg");
				
				//build xpath string, quotes in the id are escaped for the string literal
				String quotedID = docID == null ? null : docID.replace("'", "''");
				String xPath = "doc('" + quotedID + "')";
				IResult r = activeXMLContext.getPeer().getDocumentManager().getConnectionProvider()
						.provideConnection().createStatement().executeXPath(xPath);
				
				// importNode copies the result node and its whole subtree into d, because a node
				// that belongs to another document cannot be appended directly.
				Node n = d.importNode(r.getDOM(), true);
				d.appendChild(n);
				
				
				//generate image
				Parameters.init();
				new Optimax(new IDProviderImpl(), new P2PInformationImpl());
				image = Utilities.createGraphicalRepresentationOfAxmlFile(d);
				
				//final ID of the image
				String imageName = docID + ".jpg";
				
				//save image to the repository
				activeXMLContext.getPeer().getDocumentManager().getConnectionProvider()
							.provideConnection().createManipulatingStatement()
							.createBinaryResource(imageName, image);
				
				//response
				response.getWriter().print(imageName);
				
			} catch (ParserConfigurationException e) {
				throw new ServletException(e);
			}  catch (OptimaxException e) {
				throw new ServletException("Optimax exception",e);
			}  catch (Exception e) {
				// Any other exception, including one from the repository query or from storing the
				// image, is wrapped in a ServletException.
				throw new ServletException(e);			
			} 
			
			
		} 
		
	}
	
}
