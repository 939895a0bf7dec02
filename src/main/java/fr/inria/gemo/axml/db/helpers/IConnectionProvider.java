package fr.inria.gemo.axml.db.helpers;

import fr.inria.gemo.axml.db.IConnection;

/**
 * Gives a connection to the repository.
 */
public interface IConnectionProvider {

	public IConnection provideConnection();
}
