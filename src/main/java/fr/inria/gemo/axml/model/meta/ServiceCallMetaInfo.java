package fr.inria.gemo.axml.model.meta;

import org.w3c.dom.Node;

/**
 * Names of the elements and attributes that make a service call in an ActiveXML document.
 */
public class ServiceCallMetaInfo {

	public static final String NAMESPACE = "http://futurs.inria.fr/gemo/axml/";
	public static final String TAG_SC = "axml:sc";
	public static final String SC = "sc";
	public static final String PARAMS = "params";
	public static final String PARAM = "param";
	public static final String VALUE = "value";
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_SERVICE_URL = "serviceURL";
	public static final String ATTR_SERVICE_NAMESPACE = "serviceNameSpace";
	public static final String ATTR_METHOD_NAME = "methodName";

	/**
	 * @return whether the node is the axml element of that local name
	 */
	public static boolean isAxml(Node node, String localName) {
		return NAMESPACE.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName());
	}
}
