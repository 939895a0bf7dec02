/*
 * Implements a connection and both kinds of statement over one XML:DB collection, so each
 * statement it hands out is the connection object itself. Resource names can carry a relative path
 * such as a/b/c.xml. They are split into a parent path and a base name, and subCollection walks
 * the parent path from this collection, creating missing levels only when storing. Query results
 * are turned into a DOM fragment and into concatenated text, and resources are read into content
 * strings that can be parsed on demand.
 */
package fr.inria.gemo.axml.db;

import fr.inria.gemo.axml.ActiveXMLException;
import fr.inria.gemo.axml.Utilities;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.BinaryResource;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XPathQueryService;
import org.xmldb.api.modules.XQueryService;

/**
 * A connection, and its statements, on one collection of an XML:DB database.
 */
public class XMLDBConnection implements IConnection, IStatement, IManipulatingStatement {

	private final Collection collection;
	private final String collectionPath;

	public XMLDBConnection(Collection collection) throws XMLDBException {
		this.collection = collection;
		// Indentation is turned off so that stored and queried XML comes back without added
		// whitespace. Each sub-collection reached in subCollection gets the same setting.
		collection.setProperty(OutputKeys.INDENT, "no");
		// The collection name has a leading slash. For example, "/db/axml" gives the path
		// "db/axml/".
		this.collectionPath = collection.getName().substring(1) + "/";
	}

	public IStatement createStatement() {
		return this;
	}

	public IManipulatingStatement createManipulatingStatement() {
		return this;
	}

	public IConnection cloneOn(String collection) throws ActiveXMLException {
		try {
			return new XMLDBConnection(subCollection(collection, true));
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	public String getCollectionPath() {
		return collectionPath;
	}

	// -- IStatement --

	public IResult executeXQuery(String xQuery) throws ActiveXMLException {
		try {
			return new Result(((XQueryService) collection.getService("XQueryService", "1.0")).query(xQuery));
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	public IResult executeXPath(String xPath) throws ActiveXMLException {
		try {
			return new Result(((XPathQueryService) collection.getService("XPathQueryService", "1.0")).query(xPath));
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	public IXMLResource getXMLResource(String name) throws ActiveXMLException {
		try {
			Resource r = resource(name);
			// The result is null when the resource is missing and also when it is a binary
			// resource, since null is not an XMLResource.
			return r instanceof XMLResource ? new XMLDBResource((String) r.getContent()) : null;
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	// -- IManipulatingStatement --

	public void createXMLResource(String name, Document document) throws ActiveXMLException {
		store(name, XMLResource.RESOURCE_TYPE, Utilities.serialize(document.getDocumentElement()));
	}

	public void createBinaryResource(String name, byte[] content) throws ActiveXMLException {
		store(name, BinaryResource.RESOURCE_TYPE, content);
	}

	private void store(String name, String type, Object content) throws ActiveXMLException {
		try {
			// Missing sub-collections on the way are created. Storing under an existing name in
			// that collection puts the new resource in place of the old one.
			Collection c = subCollection(parentOf(name), true);
			Resource r = c.createResource(baseNameOf(name), type);
			r.setContent(content);
			c.storeResource(r);
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	public void removeResource(String name) throws ActiveXMLException {
		try {
			Resource r = resource(name);
			if (r == null) {
				throw new ActiveXMLException(new StringBuilder("No resource ").append(name).append(" in ").append(collectionPath).toString());
			}
			// The resource is removed from the collection that holds it, which can be a
			// sub-collection of this one.
			r.getParentCollection().removeResource(r);
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	public String[] getWorkingCollectionResources() throws ActiveXMLException {
		try {
			return collection.listResources();
		} catch (XMLDBException e) {
			throw new ActiveXMLException(e);
		}
	}

	/**
	 * @return the named resource, null when absent
	 */
	private Resource resource(String name) throws XMLDBException {
		Collection c = subCollection(parentOf(name), false);
		return c == null ? null : c.getResource(baseNameOf(name));
	}

	private static String parentOf(String name) {
		// For "a/b/c.xml" this gives "a/b/" and baseNameOf gives "c.xml". For a name with no
		// slash, lastIndexOf is -1, so the parent is "" and the base name is the whole name.
		return name.substring(0, name.lastIndexOf('/') + 1);
	}

	private static String baseNameOf(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * @return the sub-collection at the relative path, null when absent and not to be made
	 */
	private Collection subCollection(String path, boolean create) throws XMLDBException {
		Collection c = collection;
		for (String segment : path.split("/")) {
			// Empty segments, from "" or from doubled or trailing slashes, are skipped. An empty
			// path therefore gives this collection itself.
			if (segment.length() == 0) {
				continue;
			}
			Collection child = c.getChildCollection(segment);
			if (child == null) {
				if (!create) {
					return null;
				}
				child = ((CollectionManagementService) c.getService("CollectionManagementService", "1.0")).createCollection(segment);
			}
			c = child;
			c.setProperty(OutputKeys.INDENT, "no");
		}
		return c;
	}

	private static class Result implements IResult {

		private final DocumentFragment dom;
		private final StringBuilder text = new StringBuilder();

		Result(ResourceSet items) throws ActiveXMLException, XMLDBException {
			try {
				Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				dom = d.createDocumentFragment();
				// Each item's text is appended to the text form with no separator. The same item
				// is added to the fragment as its parsed root element, or as a text node when it
				// does not parse as XML.
				for (ResourceIterator i = items.getIterator(); i.hasMoreResources();) {
					String item = (String) i.nextResource().getContent();
					text.append(item);
					Node n;
					try {
						n = d.importNode(Utilities.toDOM(item), true);
					} catch (ActiveXMLException notXML) {
						// an atomic value or a text node
						n = d.createTextNode(item);
					}
					dom.appendChild(n);
				}
			} catch (javax.xml.parsers.ParserConfigurationException e) {
				throw new ActiveXMLException(e);
			}
		}

		public DocumentFragment getDOM() {
			return dom;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}

	private static class XMLDBResource implements IXMLResource {

		private final String content;

		XMLDBResource(String content) {
			this.content = content;
		}

		public String getContentAsString() {
			return content;
		}

		public Document getContentAsDOM() throws ActiveXMLException {
			return Utilities.toDOM(content).getOwnerDocument();
		}
	}
}
