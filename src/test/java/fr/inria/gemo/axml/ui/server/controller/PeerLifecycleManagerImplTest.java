/*
 * Checks that starting the container also starts the peer with its name and collection path, and
 * that the collection answers over REST. The form's stop and start commands each answer with a
 * redirect (302) and switch isRunning, and the collection path is unchanged after a restart.
 */
package fr.inria.gemo.axml.ui.server.controller;

import static fr.inria.gemo.axml.PeerFixture.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.gemo.axml.PeerFixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class PeerLifecycleManagerImplTest {

	private static ActiveXMLFacadeImpl axml;

	@BeforeClass
	public static void startContainer() throws Exception {
		PeerFixture.start();
		axml = PeerFixture.servlet("axml", ActiveXMLFacadeImpl.class);
	}

	@Test
	public void containerStartsThePeerAndTheFormStopsAndStartsIt() throws Exception {
		assertTrue(axml.isRunning());
		assertEquals("peer1", axml.getPeerName());
		assertEquals("db/axml/", axml.getCollectionPath());
		assertEquals(200, Integer.parseInt(get("/exist/rest/db/axml/")[0]));

		assertEquals("302", get("/axml?stop")[0]);
		assertFalse(axml.isRunning());
		assertEquals("302", get("/axml?start")[0]);
		assertTrue(axml.isRunning());
		assertEquals("db/axml/", axml.getCollectionPath());
	}
}
