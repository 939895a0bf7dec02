/*
 * Stand-in for the remote web services that the service calls of ActiveXML documents name: a small
 * SOAP 1.1 server, not a real service. Run: java stubs/ServiceStub.java <port> <name>
 * It answers every POST with <methodResponse xmlns=the method's namespace> holding, for each parameter
 * of the request, <result param="its name" by="<name>"> with the parameter's content; a request it
 * cannot read gets a SOAP fault.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceStub {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws Exception {
		String name = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, name));
		server.start();
		System.out.println("ServiceStub " + name + " listening on http://localhost:" + args[0] + "/");
	}

	private static void answer(HttpExchange exchange, String name) throws java.io.IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
			Element method = firstChild((Element) request.getElementsByTagNameNS(SOAP, "Body").item(0));
			Document response = dbf.newDocumentBuilder().newDocument();
			String ns = method.getNamespaceURI();
			Element envelope = (Element) response.appendChild(response.createElementNS(SOAP, "soapenv:Envelope"));
			Element responseBody = (Element) envelope.appendChild(response.createElementNS(SOAP, "soapenv:Body"));
			Element methodResponse = (Element) responseBody.appendChild(response.createElementNS(ns, method.getLocalName() + "Response"));
			for (Element param = firstChild(method); param != null; param = nextSibling(param)) {
				Element result = (Element) methodResponse.appendChild(response.createElementNS(ns, "result"));
				result.setAttribute("param", param.getLocalName());
				result.setAttribute("by", name);
				for (Node n = param.getFirstChild(); n != null; n = n.getNextSibling()) {
					result.appendChild(response.importNode(n, true));
				}
			}
			body = serialize(response);
			System.out.println(name + " answered " + method.getLocalName());
		} catch (Exception e) {
			code = 500;
			body = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode>"
					+ "<faultstring>Cannot read the request: " + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
					+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element firstChild(Element parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextSibling(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String serialize(Document d) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}
}
