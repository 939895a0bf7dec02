/*
 * Drives the optimizer end to end on a running peer. The form of the axml servlet and the
 * OptimaxService SOAP endpoint each turn opt.xml into a plan stored under system/optimax, and the
 * tests check the plan's serviceURL attributes. Optimize-and-evaluate must also bring the stubs'
 * results back into the document. The setup stores the triples, the strategy and the weather
 * example once for all tests.
 */
package fr.inria.gemo.axml.service.optimax;

import static fr.inria.gemo.axml.PeerFixture.get;
import static fr.inria.gemo.axml.PeerFixture.put;
import static fr.inria.gemo.axml.PeerFixture.putExample;
import static fr.inria.gemo.axml.PeerFixture.stored;
import static fr.inria.gemo.axml.PeerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.inria.gemo.axml.PeerFixture;
import fr.inria.gemo.axml.ui.server.controller.ActiveXMLFacadeImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The optimize jobs: through the form, and through the SOAP service. The examples' triples make stub2
 * the cheapest provider of getForecast, then stub1; no provider of getHotels is known.
 */
public class OptimaxServiceTest {

	/**
	 * Captures the plan's path after db/axml/: a folder of digits, dots and dashes under
	 * system/optimax that holds (uneval)opt.xml, so the plan can be read back with stored.
	 */
	private static final Pattern PLAN = Pattern.compile("db/axml/(system/optimax/[0-9.-]+/\\(uneval\\)opt\\.xml)");
	private static ActiveXMLFacadeImpl axml;

	@BeforeClass
	public static void startContainer() throws Exception {
		PeerFixture.start();
		axml = PeerFixture.servlet("axml", ActiveXMLFacadeImpl.class);
		putExample("triples.xml", "system/optimax/triples.xml");
		putExample("strategy.xml", "opt-strategy.xml");
		putExample("weather.xml", "opt.xml");
	}

	/**
	 * @return the plan that the answer names
	 */
	private static String plan(String answer) throws Exception {
		Matcher m = PLAN.matcher(answer);
		assertTrue(answer, m.find());
		return stored(m.group(1));
	}

	/**
	 * With plan 0 the Weather call goes to stub2, the cheapest. Hotels has no known provider, so
	 * chooseProvider skips it and its URL stays as in the example. Optimizing alone must not make
	 * opt.xml managed.
	 */
	@Test
	public void optimizeGivesThePlanWithTheCheapestProvider() throws Exception {
		String[] answer = get("/axml?tOptimize=&lbDocOp=opt.xml&lbStrategyOp=opt-strategy.xml&tbPlanOp=0");
		assertEquals("200", answer[0]);
		String plan = plan(answer[1]);
		assertTrue(plan, plan.contains("serviceURL=\"http://localhost:8092/services/Weather\""));
		assertTrue(plan.contains("serviceURL=\"http://localhost:8091/services/Hotels\""));
		assertFalse(axml.getPathsToManagedDocuments().contains("opt.xml"));
	}

	@Test
	public void optimizeAndEvaluateBringsThePlansResultsIntoTheDocument() throws Exception {
		// A copy under its own name, so the evaluation changes only opt-ev.xml and not the opt.xml
		// that the other tests optimize.
		putExample("weather.xml", "opt-ev.xml");
		String[] answer = get("/axml?tOptimizeEvaluate=&lbDocOpEv=opt-ev.xml&lbStrategyOpEv=opt-strategy.xml&tbPlanOpEv=0");
		assertTrue(answer[1], answer[1].matches("db/axml/system/optimax/[0-9.-]+/\\(uneval\\)opt-ev\\.xml"));
		// complete inserts results right after the call element, so the stub2 result must follow
		// the closing sc tag directly.
		waitFor(() -> stored("opt-ev.xml").contains("</axml:sc><result xmlns=\"urn:weather\" by=\"stub2\" param=\"city\">Paris</result>"));
		waitFor(() -> axml.getDocumentsStatus().contains("Doc opt-ev.xml : managed\n\t ScID: w1 : completed\n\t ScID: h1 : completed\n"));
		assertTrue(stored("opt-ev.xml").contains("<result xmlns=\"urn:hotels\" by=\"stub1\" param=\"stars\">3</result>"));
	}

	@Test
	public void theSoapServiceRanksTheProvidersByThePlanNumber() throws Exception {
		// The two providers of getForecast rank stub2, then stub1. Plan 1 picks index 1, and plan
		// 7, past the end, picks min(7, 1) = 1 too, so both give stub1.
		for (String plan : new String[] { "1", "7" }) {
			HttpURLConnection c = (HttpURLConnection) new URL(PeerFixture.BASE + "/services/OptimaxService").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			c.setRequestProperty("SOAPAction", "\"urn:optimize\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><optimize>"
						+ "<docID>opt.xml</docID><strategy>opt-strategy.xml</strategy><plan>" + plan + "</plan></optimize></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
			}
			assertEquals(200, c.getResponseCode());
			assertTrue(plan(new String(c.getInputStream().readAllBytes(), "UTF-8")).contains("serviceURL=\"http://localhost:8091/services/Weather\""));
		}
	}

	@Test
	public void unknownRulesStrategiesAndDocumentsGiveNoPlan() throws Exception {
		put("opt-unknown-rule.xml", "<strategy><rule>noSuchRule</rule></strategy>".getBytes("UTF-8"));
		for (String query : new String[] { "tOptimize=&lbDocOp=opt.xml&lbStrategyOp=opt-unknown-rule.xml&tbPlanOp=0",
				"tOptimizeEvaluate=&lbDocOpEv=opt.xml&lbStrategyOpEv=opt-unknown-rule.xml&tbPlanOpEv=0" }) {
			// An unknown rule makes optimize throw, and either job answers with an empty body and
			// leaves opt.xml unmanaged.
			assertEquals("", get("/axml?" + query)[1]);
			assertFalse(query, axml.getPathsToManagedDocuments().contains("opt.xml"));
		}
		// A missing strategy or a missing document instead ends in status 500 with an exception
		// named in the body.
		for (String query : new String[] { "lbDocOp=opt.xml&lbStrategyOp=none.xml", "lbDocOp=none.xml&lbStrategyOp=opt-strategy.xml" }) {
			String[] answer = get("/axml?tOptimize=&tbPlanOp=0&" + query);
			assertEquals("500", answer[0]);
			assertTrue(answer[1].contains("exception"));
			assertFalse(query, axml.getPathsToManagedDocuments().contains("opt.xml"));
		}
	}
}
