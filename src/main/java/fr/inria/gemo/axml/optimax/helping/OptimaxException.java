/*
 * Signals a failure of the optimizer, with a message and, optionally, the exception that caused
 * it.
 */
package fr.inria.gemo.axml.optimax.helping;

/**
 * Exception of the optimizer.
 */
@SuppressWarnings("serial")
public class OptimaxException extends Exception {

	public OptimaxException(String message) {
		super(message);
	}

	public OptimaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
