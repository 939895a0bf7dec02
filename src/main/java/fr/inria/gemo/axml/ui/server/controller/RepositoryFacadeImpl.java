/*
 * Exposes an ActiveXML peer's XML store to remote GWT clients as an RPC servlet. The container
 * calls init first, which pulls the shared ActiveXMLContext from the servlet context. Every other
 * method then goes from that context through the peer's document manager to a new connection, and
 * from there to either a query statement or a manipulating statement. Failures in executeQuery,
 * installDocument and uninstallDocument reach the client wrapped in IllegalArgumentException. The
 * listing methods and getServiceCallIds instead declare Exception.
 */
package fr.inria.gemo.axml.ui.server.controller;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.db.IResult;
import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;
import fr.inria.gemo.axml.peer.ActiveXMLContext;
import fr.inria.gemo.axml.ui.client.controller.IRepositoryFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NodeList;

public class RepositoryFacadeImpl extends RemoteServiceServlet implements IRepositoryFacade {
	/**
	 * Null until init runs. If the servlet-context attribute is absent it stays null, and every
	 * RPC method then fails with NullPointerException.
	 */
	protected ActiveXMLContext activeXMLContext = null;
	private static final Logger LOGGER = Logger.getLogger(RepositoryFacadeImpl.class);
	
	
	/** 
	 * Fetches the shared ActiveXML context from the servlet context.
	 */
  @Override
	public void init() throws ServletException {
	  super.init();
	  activeXMLContext = (ActiveXMLContext) getServletContext().getAttribute( "active-xml-context-in-message-context-or-servlet-context" );
	}

  public String executeQuery(String query) {
	  try {
		  // The query result is returned as its toString text. An ActiveXMLException is rethrown
		  // as IllegalArgumentException with the original as cause.
		  return this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createStatement().executeXQuery(query).toString();
	  } catch (ActiveXMLException e) {
		  throw new IllegalArgumentException(e);
	  }
	}
	
	public List<String> getDocumentNames() throws Exception {
		List<String> docNames = new ArrayList<String>(); 
		// Lists every resource in the working collection, whether or not the document manager
		// manages it.
		String[] resources = this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement().getWorkingCollectionResources();
		for (int i = 0; i < resources.length; i++) {
	        docNames.add(resources[i]);
		}
	    return docNames;
	}

  public List<String> getNotManagedDocumentNames() throws Exception {
    List<String> docNames = new ArrayList<String>(); 
    String[] resources = this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement().getWorkingCollectionResources();
    Set<String> managedDocs = new HashSet<String>();
    List<String> list = this.activeXMLContext.getPeer().getDocumentManager().listDocuments();
    for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
      managedDocs.add(iterator.next());
    }
    // Keeps resource names missing from the manager's list, in collection order. For example,
    // resources [a, b, c] with managed [b] give [a, c].
    for (int i = 0; i < resources.length; i++) {
            String resName = resources[i];
            if(!managedDocs.contains(resName)) 
              docNames.add(resName);
    }
    return docNames;
  }

  @Override
  public void installDocument(String docName, String filePath) {
    try {
      // the location is a file path or a URL
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      File file = new File(filePath);
      // When no file exists at the path, the string goes to the parser as a URI. Namespace
      // awareness keeps namespace-qualified elements bound to their URIs in the stored DOM.
      Document d = file.exists() ? dbf.newDocumentBuilder().parse(file) : dbf.newDocumentBuilder().parse(filePath);
      // The parsed DOM is stored under docName. Any parse or store failure is wrapped in
      // IllegalArgumentException.
      this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement().createXMLResource(docName, d);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public void uninstallDocument(String docname) {
    try {
      // ActiveXML failures while removing the resource come back as IllegalArgumentException.
      this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createManipulatingStatement().removeResource(docname);
    } catch (ActiveXMLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public List<String> getServiceCallIds(String docName) throws Exception {
    List<String> scs = new ArrayList<String>();
    // escape the name for use inside a single-quoted XQuery string literal
    String safeDocName = docName == null ? null : docName.replace("&", "&amp;").replace("'", "''");
    // Selects the id attribute of every service-call element in the named document and wraps each
    // value in a scid element. A null name is appended as the text null.
    String xQuery = (new StringBuilder().append("declare namespace axml='http://futurs.inria.fr/gemo/axml/'; for $i in doc('")
        .append(safeDocName)
        .append("')//").append(ServiceCallMetaInfo.TAG_SC).append("/@").append(ServiceCallMetaInfo.ATTR_ID).append(" return <scid>{data($i)}</scid>").toString());
    IResult result = this.activeXMLContext.getPeer().getDocumentManager().getConnectionProvider().provideConnection().createStatement().executeXQuery(xQuery);
    DocumentFragment df = result.getDOM();
    // Each top-level node of the result is one scid element, so its text content is one
    // service-call id. A document without service calls yields an empty list.
    NodeList nl = df.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      scs.add(nl.item(i).getTextContent());
    }
    
    return scs;
  }
}
