/*
 * When the web application starts, creates one ActiveXMLContext and stores it as a servlet context
 * attribute under a fixed key, for later lookup by that key; shutdown does nothing.
 */
package fr.inria.gemo.axml.j2ee;

import fr.inria.gemo.axml.peer.ActiveXMLContext;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ActiveXMLInitContextListener implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent sce) {
	}

	public void contextInitialized(ServletContextEvent sce) {
		ActiveXMLContext activeXMLContext = new ActiveXMLContext();
		sce.getServletContext().setAttribute("active-xml-context-in-message-context-or-servlet-context", activeXMLContext);
	}
}
