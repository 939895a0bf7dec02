package fr.inria.gemo.axml;

/**
 * Something that can be started and stopped.
 */
public interface ILifecycle {

	public enum State {
		ON, OFF
	}

	public State getState();

	public void start();

	public void stop();
}
