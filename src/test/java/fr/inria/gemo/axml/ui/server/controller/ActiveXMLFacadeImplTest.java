/*
 * Drives the ActiveXML form servlet end to end: each test copies an example document into the
 * peer's repository under its own name, sends the page's query string over HTTP, then waits until
 * the stored document or the status text shows the background job's result. The container is
 * started once per class, and the servlet instance is taken from it, so the managed-document list
 * and the status history carry over between tests. Distinct document names keep the tests from
 * reading each other's results.
 */
package fr.inria.gemo.axml.ui.server.controller;

import static fr.inria.gemo.axml.PeerFixture.get;
import static fr.inria.gemo.axml.PeerFixture.put;
import static fr.inria.gemo.axml.PeerFixture.putExample;
import static fr.inria.gemo.axml.PeerFixture.stored;
import static fr.inria.gemo.axml.PeerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.gemo.axml.PeerFixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The activation and evaluation jobs, through the form servlet as the page calls it.
 */
public class ActiveXMLFacadeImplTest {

	/**
	 * Call w1's closing tag followed directly by its result, so the result is inserted right after
	 * the call; the stub named stub1 echoes the city parameter, Paris.
	 */
	private static final String W1_RESULT = "</axml:sc><result xmlns=\"urn:weather\" by=\"stub1\" param=\"city\">Paris</result>";
	private static ActiveXMLFacadeImpl axml;

	@BeforeClass
	public static void startContainer() throws Exception {
		PeerFixture.start();
		axml = PeerFixture.servlet("axml", ActiveXMLFacadeImpl.class);
	}

	/**
	 * get gives the status code at index 0 and the body at index 1; the body is the failure
	 * message, and a 500 must also carry the word exception in its body.
	 */
	private static void assertAnswers(String expectedCode, String path) throws Exception {
		String[] answer = get(path);
		assertEquals(answer[1], expectedCode, answer[0]);
		if (expectedCode.equals("500")) {
			assertTrue(answer[1].contains("exception"));
		}
	}

	@Test
	public void activateInvokesOneCallAndKeepsTheDocumentInProgress() throws Exception {
		putExample("weather.xml", "act.xml");
		// Only w1 is activated, so h1's hotels result must not appear, and the document must stay
		// managed after the job.
		assertAnswers("200", "/axml?tActivate=&lbDocActivate=act.xml&lbScActivate=w1");
		waitFor(() -> stored("act.xml").contains(W1_RESULT));
		assertFalse(stored("act.xml").contains("urn:hotels\" by="));
		assertTrue(axml.getPathsToManagedDocuments().contains("act.xml"));
	}

	@Test
	public void evaluateNodeEvaluatesTheInnerCallIntoTheOuterCallsParameterFirst() throws Exception {
		putExample("nested.xml", "node.xml");
		// The inner call sits in the outer call's parameter, so it must be evaluated first: the
		// outer result echoes a parameter that already holds France.
		assertAnswers("200", "/axml?tEvaluateNode=&lbDocEvNode=node.xml&lbScEvNode=outer");
		String inner = "<result xmlns=\"urn:geo\" by=\"stub2\" param=\"country\">France</result>";
		waitFor(() -> stored("node.xml").contains("</axml:params></axml:sc><result xmlns=\"urn:weather\" by=\"stub1\" param=\"city\">" + inner));
		assertTrue(stored("node.xml").contains("</axml:sc>" + inner + "</axml:value>"));
	}

	@Test
	public void evaluateFillsEveryCall() throws Exception {
		putExample("weather.xml", "eval.xml");
		assertAnswers("200", "/axml?tEvaluate=&lbDocEv=eval.xml");
		waitFor(() -> stored("eval.xml").contains("<result xmlns=\"urn:hotels\" by=\"stub1\" param=\"stars\">3</result>"));
		assertTrue(stored("eval.xml").contains(W1_RESULT));
	}

	@Test
	public void suspendReleasesTheDocument() throws Exception {
		putExample("weather.xml", "suspend.xml");
		assertAnswers("200", "/axml?tEvaluate=&lbDocEv=suspend.xml");
		// Checked with no wait, so evaluate must register the document as managed before it
		// answers.
		assertTrue(axml.getPathsToManagedDocuments().contains("suspend.xml"));
		assertAnswers("200", "/axml?tProgress=&lbProgress=suspend.xml");
		assertFalse(axml.getPathsToManagedDocuments().contains("suspend.xml"));
	}

	@Test
	public void historyShowsTheStatusesUntilCleared() throws Exception {
		putExample("weather.xml", "history.xml");
		assertAnswers("200", "/axml?tEvaluate=&lbDocEv=history.xml");
		waitFor(() -> axml.getDocumentsStatus().contains("Doc history.xml : evaluated\n"));
		// The status text gives one line per document, then one tab-indented line per call in
		// document order.
		assertTrue(axml.getDocumentsStatus().contains("Doc history.xml : evaluated\n\t ScID: w1 : completed\n\t ScID: h1 : completed\n"));
		axml.clearDocumentsStatus();
		assertEquals("", axml.getDocumentsStatus());
	}

	@Test
	public void unknownDocumentsAndCallsAreErrorsAndAFailedCallDoesNotStopTheOthers() throws Exception {
		// Activation of an unknown document and evaluation of an unknown call id both answer 500.
		assertAnswers("500", "/axml?tActivate=&lbDocActivate=none.xml&lbScActivate=w1");
		putExample("weather.xml", "errors.xml");
		assertAnswers("500", "/axml?tEvaluateNode=&lbDocEvNode=errors.xml&lbScEvNode=none");

		// w1's service is down
		String down = new String(Files.readAllBytes(new File("examples/weather.xml").toPath()), "UTF-8")
				.replace("http://localhost:8091/services/Weather", "http://localhost:1/services/Weather");
		// Port 1 makes w1's call fail, yet the request still answers 200, and h1 must complete and
		// store its result.
		put("down.xml", down.getBytes("UTF-8"));
		assertAnswers("200", "/axml?tEvaluate=&lbDocEv=down.xml");
		waitFor(() -> axml.getDocumentsStatus().contains("Doc down.xml : evaluated\n"));
		assertTrue(axml.getDocumentsStatus().contains("Doc down.xml : evaluated\n\t ScID: w1 : failed\n\t ScID: h1 : completed\n"));
		assertTrue(stored("down.xml").contains("<result xmlns=\"urn:hotels\" by=\"stub1\" param=\"stars\">3</result>"));
	}
}
