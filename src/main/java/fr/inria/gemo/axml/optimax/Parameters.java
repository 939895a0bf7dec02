package fr.inria.gemo.axml.optimax;

import fr.inria.gemo.axml.optimax.helping.OptimaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The optimizer's settings, read from optimax.properties on the classpath.
 */
public class Parameters {

	private static final String FILE = "/optimax.properties";
	private static Properties properties = null;

	public static synchronized void init() throws OptimaxException {
		if (properties != null) {
			return;
		}
		InputStream in = Parameters.class.getResourceAsStream(FILE);
		if (in == null) {
			throw new OptimaxException(new StringBuilder(FILE).append(" not found on the classpath").toString());
		}
		try {
			Properties p = new Properties();
			p.load(in);
			in.close();
			properties = p;
		} catch (IOException e) {
			throw new OptimaxException(FILE, e);
		}
	}

	/**
	 * @return the communication cost between two peers whose cost is not known
	 */
	public static double getDefaultCost() {
		return Double.parseDouble(properties.getProperty("defaultCost"));
	}

	/**
	 * @return the Graphviz command that draws the documents
	 */
	public static String getDotCommand() {
		return properties.getProperty("dotCommand");
	}
}
