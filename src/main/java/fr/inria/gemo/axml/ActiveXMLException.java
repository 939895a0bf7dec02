package fr.inria.gemo.axml;

/**
 * Exception of the ActiveXML peer; wraps the cause of a failure.
 */
@SuppressWarnings("serial")
public class ActiveXMLException extends Exception {

	public ActiveXMLException(String message) {
		super(message);
	}

	public ActiveXMLException(Throwable cause) {
		super(cause);
	}
}
