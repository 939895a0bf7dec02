/*
 * Calls the repository servlet's methods directly, next to the ActiveXML servlet taken from the
 * same container, so that a document made managed through one is seen as managed by the other. It
 * also covers listing, querying, installing and uninstalling, and the errors on missing documents.
 */
package fr.inria.gemo.axml.ui.server.controller;

import static fr.inria.gemo.axml.PeerFixture.putExample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.inria.gemo.axml.PeerFixture;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RepositoryFacadeImplTest {

	private static RepositoryFacadeImpl repository;
	private static ActiveXMLFacadeImpl axml;

	@BeforeClass
	public static void startContainer() throws Exception {
		PeerFixture.start();
		repository = PeerFixture.servlet("repository", RepositoryFacadeImpl.class);
		axml = PeerFixture.servlet("axml", ActiveXMLFacadeImpl.class);
		putExample("weather.xml", "repo-weather.xml");
		putExample("nested.xml", "repo-nested.xml");
	}

	@Test
	public void listsDocumentsAndTheServiceCallIdsOfEach() throws Exception {
		assertTrue(repository.getNotManagedDocumentNames().containsAll(Arrays.asList("repo-weather.xml", "repo-nested.xml")));
		// Call ids come in document order; outer precedes inner because inner lies within outer's
		// parameters.
		assertEquals(Arrays.asList("w1", "h1"), repository.getServiceCallIds("repo-weather.xml"));
		assertEquals(Arrays.asList("outer", "inner"), repository.getServiceCallIds("repo-nested.xml"));

		// a managed document leaves the list of the others, and is back once released
		putExample("weather.xml", "repo-managed.xml");
		// While evaluated, the document is still among all names but leaves the unmanaged list,
		// and releaseDocument puts it back.
		axml.evaluate("repo-managed.xml");
		assertTrue(repository.getDocumentNames().contains("repo-managed.xml"));
		assertFalse(repository.getNotManagedDocumentNames().contains("repo-managed.xml"));
		axml.releaseDocument("repo-managed.xml");
		assertTrue(repository.getNotManagedDocumentNames().contains("repo-managed.xml"));
	}

	@Test
	public void queriesInstallsAndUninstallsAndFailsOnMissingDocuments() throws Exception {
		// Query results come back as strings, here the count of all twelve elements of the weather
		// document.
		assertEquals("12", repository.executeQuery("count(doc('repo-weather.xml')//*)"));
		repository.installDocument("repo-installed.xml", "examples/strategy.xml");
		assertEquals("chooseProvider", repository.executeQuery("string(doc('repo-installed.xml')/strategy/rule)"));
		repository.uninstallDocument("repo-installed.xml");
		assertFalse(repository.getDocumentNames().contains("repo-installed.xml"));

		// Each of these must throw IllegalArgumentException; any other exception escapes the loop
		// and fails the test.
		for (Runnable call : new Runnable[] {
				() -> repository.executeQuery("count(doc('repo-installed.xml')//*)"),
				() -> repository.uninstallDocument("repo-installed.xml"),
				() -> repository.installDocument("repo-none.xml", "examples/none.xml") }) {
			try {
				call.run();
				fail("a missing document must give an error");
			} catch (IllegalArgumentException expected) {
			}
		}
		// Here any exception is accepted, not only IllegalArgumentException.
		try {
			repository.getServiceCallIds("repo-installed.xml");
			fail("a missing document must give an error");
		} catch (Exception expected) {
		}
	}
}
