/*
 * Checks the image servlet: it answers with the stored picture's name, the document name plus
 * .jpg, and a missing document gives 500.
 */
package fr.inria.gemo.axml.ui.server.controller;

import static fr.inria.gemo.axml.PeerFixture.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fr.inria.gemo.axml.PeerFixture;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentImageProviderImplTest {

	@BeforeClass
	public static void startContainer() throws Exception {
		PeerFixture.start();
		PeerFixture.putExample("nested.xml", "img.xml");
	}

	@Test
	public void storesAJpegPictureOfTheDocument() throws Exception {
		assertEquals("img.xml.jpg", get("/img?tGenImg=&lbDocGenImg=img.xml")[1]);
		// The picture is read back through the database's REST path, and its first three bytes
		// must be the JPEG start marker.
		try (InputStream in = new URL(PeerFixture.BASE + "/exist/rest/db/axml/img.xml.jpg").openStream()) {
			assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF }, Arrays.copyOf(in.readAllBytes(), 3));
		}
	}

	@Test
	public void aMissingDocumentIsAnError() throws Exception {
		assertEquals("500", get("/img?tGenImg=&lbDocGenImg=none.xml")[0]);
	}
}
