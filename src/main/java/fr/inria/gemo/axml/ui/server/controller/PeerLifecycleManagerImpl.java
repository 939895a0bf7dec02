/*
 * Servlet that owns the lifecycle of the single peer stored in the shared ActiveXMLContext. init
 * fetches that context from the servlet context and starts the peer on a background thread. start
 * builds the peer on first use, wires it to the Axis2 configuration and to a repository connection
 * that opens lazily, and then switches it on. GET requests with start or stop, RPC calls and
 * servlet destruction all drive this same peer.
 */
package fr.inria.gemo.axml.ui.server.controller;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import fr.inria.gemo.axml.ILifecycle;
import fr.inria.gemo.axml.db.DataSourceFactory;
import fr.inria.gemo.axml.db.IConnection;
import fr.inria.gemo.axml.db.helpers.IConnectionProvider;
import fr.inria.gemo.axml.peer.ActiveXMLContext;
import fr.inria.gemo.axml.peer.Peer;
import fr.inria.gemo.axml.ui.client.controller.PeerLifecycleManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.log4j.Logger;

/**
 * Implementation of the PeerLifecycleManager interface (GWT client side)
 */
public class PeerLifecycleManagerImpl extends RemoteServiceServlet implements
		PeerLifecycleManager {

	private static final long serialVersionUID = 1L;
	
	private final static String REPOSITORY_JNDI = "repository-jndi";
	private final static String RUNNING_PORT = "running-port";

	protected ActiveXMLContext activeXMLContext = null;
	
	private final static Logger LOGGER = Logger.getLogger(PeerLifecycleManagerImpl.class);
	
	public void init() throws ServletException {
		super.init();
		activeXMLContext = (ActiveXMLContext)
			getServletContext().getAttribute
			("active-xml-context-in-message-context-or-servlet-context");
		// Starting runs on its own thread so that servlet initialization does not wait for the
		// peer to come up.
		LOGGER.info("Start peer by default");
		 (new Thread(new StartThread(this))).start();		
	}

	private class StartThread implements Runnable {
		
		PeerLifecycleManagerImpl manager = null;
		
		public StartThread(PeerLifecycleManagerImpl manager) {
			this.manager = manager;						
		}
		
		public void run() {
			manager.start();			
		}		
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		if (request.getParameter("start") != null) {
			start();
			response.sendRedirect("index.jsp");
		} else if (request.getParameter("stop") != null) {
			stop();
			response.sendRedirect("index.jsp");
		}
	}
	
	@Override
	public String getInitParameter(String param) {
		
		// Fills in defaults for the two peer settings when no init parameter is configured:
		// repository-jndi falls back to axml/repository and running-port to 6969, while other
		// names pass straight through.
		if (param.equals(REPOSITORY_JNDI) && 
			super.getInitParameter(param) == null)
		
			return "axml/repository";
		else if (param.equals(RUNNING_PORT) && 
				super.getInitParameter(param) == null)
			
				return "6969";
		else
			
		return super.getInitParameter(param);
	}
		
	// -- PeerLifecycle methods implementation --
	
	public synchronized void start() {
		// The method is synchronized so the startup thread and a concurrent request cannot both
		// create a peer; later calls reuse the stored one.
		if (activeXMLContext.getPeer() == null) {
			final String repJNDI = getInitParameter(REPOSITORY_JNDI);
			
			ConfigurationContext axis2Repository = (ConfigurationContext) getServletContext()
					.getAttribute("CONFIGURATION_CONTEXT");
			// The port and the shared context go onto the Axis2 configuration context before the
			// peer is built from it.
			axis2Repository.setProperty("RUNNING_PORT", getInitParameter(RUNNING_PORT));
			axis2Repository.setProperty("active-xml-context-in-message-context-or-servlet-context", activeXMLContext);
			axis2Repository.setContextRoot(getServletContext().getContextPath());
			
			Peer peer = new Peer(axis2Repository) {

				private MyConnectionProvider cp;

				{
					cp = new MyConnectionProvider(repJNDI);
				}

				class MyConnectionProvider implements IConnectionProvider {

					IConnection conn;
					private final String jndiName;

					MyConnectionProvider(String jndiName) {
						this.jndiName = jndiName;
						this.conn = null;
					}

					/**
					 * Opens the connection on first use and caches it; on failure the field stays
					 * null so a later call retries, and the cause is wrapped in
					 * IllegalStateException.
					 */
					public IConnection provideConnection() {
						if (conn == null) {
							try {
								conn = DataSourceFactory.findInstance(jndiName)
										.getConnection();
							} catch (Exception e) {
								conn = null;
								throw new IllegalStateException(e);
							}
						}
						return conn;
					}
				}

				protected IConnectionProvider getConnectionProvider() {
					return cp;
				}

				@Override
				public void stop() {
					super.stop();
					// Dropping the cached connection on stop makes the next start open a fresh
					// one.
					this.cp.conn = null;
				}

				// The peer id is the web application's display name, the same value that
				// getPeerName returns.
				public String getPeerID() {
					return PeerLifecycleManagerImpl.this.getServletContext()
							.getServletContextName();
				}
			};
			
			activeXMLContext.setPeer(peer);
		}
		
		// Starts the peer only when it is not already ON, so a repeated start call has no further
		// effect.
		if (!activeXMLContext.getPeer().getState().equals(ILifecycle.State.ON)) {
			activeXMLContext.getPeer().start();
		}
	}

	public void stop() {
		if (activeXMLContext.getPeer() != null) {
			activeXMLContext.getPeer().stop();
		}
	}
	
	public void destroy() {
		if (activeXMLContext.getPeer() != null) {
			activeXMLContext.getPeer().stop();
		}
	}

	public boolean isRunning() {
		if (activeXMLContext.getPeer() != null &&
			(ILifecycle.State.ON.equals(activeXMLContext.getPeer().getState()))) {
			
			return true;
		}
		return false;
	}

	public String getPeerName() {
		return getServletContext().getServletContextName();
	}

	/**
	 * Requires a peer to exist: unlike the other queries, this one does not check getPeer for
	 * null.
	 */
	public String getCollectionPath() {
		return activeXMLContext.getPeer().getDocumentManager().getCollectionPath();
	}
	
}
