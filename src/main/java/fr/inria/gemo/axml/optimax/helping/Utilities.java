package fr.inria.gemo.axml.optimax.helping;

import fr.inria.gemo.axml.model.meta.ServiceCallMetaInfo;
import fr.inria.gemo.axml.optimax.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers of the optimizer.
 */
public class Utilities {

	/**
	 * Draws the element tree of the document (element names; the id and method name of each service call)
	 * with the Graphviz command of the Parameters.
	 * @return the picture, as JPEG
	 */
	public static byte[] createGraphicalRepresentationOfAxmlFile(Document d) throws OptimaxException {
		StringBuilder dot = new StringBuilder("digraph axml {\nnode [shape=box];\n");
		addNode(d.getDocumentElement(), dot, new int[] { 0 });
		dot.append("}\n");
		try {
			Process p = new ProcessBuilder(Parameters.getDotCommand(), "-Tjpg").redirectError(ProcessBuilder.Redirect.INHERIT).start();
			OutputStream dotInput = p.getOutputStream();
			dotInput.write(dot.toString().getBytes(StandardCharsets.UTF_8));
			dotInput.close();
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			InputStream dotOutput = p.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n = dotOutput.read(buffer); n != -1; n = dotOutput.read(buffer)) {
				image.write(buffer, 0, n);
			}
			int exit = p.waitFor();
			if (exit != 0) {
				throw new OptimaxException(new StringBuilder(Parameters.getDotCommand()).append(" ended with ").append(exit).toString());
			}
			return image.toByteArray();
		} catch (OptimaxException e) {
			throw e;
		} catch (Exception e) {
			throw new OptimaxException(new StringBuilder("Cannot run ").append(Parameters.getDotCommand()).toString(), e);
		}
	}

	/**
	 * Writes the element as node number count[0] and its child elements, each with an edge from it.
	 * @return the element's node number
	 */
	private static int addNode(Element e, StringBuilder dot, int[] count) {
		int id = count[0]++;
		String label = e.getNodeName();
		if (ServiceCallMetaInfo.isAxml(e, ServiceCallMetaInfo.SC)) {
			label = new StringBuilder(label).append("\nid: ").append(e.getAttribute(ServiceCallMetaInfo.ATTR_ID))
					.append("\nmethod: ").append(e.getAttribute(ServiceCallMetaInfo.ATTR_METHOD_NAME)).toString();
		}
		dot.append('n').append(id).append(" [label=\"")
				.append(label.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append("\"];\n");
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				int child = addNode((Element) n, dot, count);
				dot.append('n').append(id).append(" -> n").append(child).append(";\n");
			}
		}
		return id;
	}
}
