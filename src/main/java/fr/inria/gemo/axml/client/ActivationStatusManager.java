/*
 * Keeps, in one DocumentsStatusResponse, a status text for each document and for each service call
 * of that document, and marshals it to XML on request. Entries are created the first time a
 * document or call ID is reported and are only updated after that. Every public method is
 * synchronized on this object, so the shared response object is never read while it is being
 * changed.
 */
package fr.inria.gemo.axml.client;

import fr.inria.gemo.axml.model.sc.IActiveXMLServiceCall;
import fr.inria.gemo.axml.service.mat.gen.DocumentStatusType;
import fr.inria.gemo.axml.service.mat.gen.DocumentsStatusResponse;
import fr.inria.gemo.axml.service.mat.gen.ScStatusType;

import java.io.StringWriter;
import java.text.SimpleDateFormat;

import javax.xml.bind.JAXBContext;

public class ActivationStatusManager implements IActivationStatusManager {

	private DocumentsStatusResponse statuses = new DocumentsStatusResponse();

	public synchronized void setDocumentStatus(String docID, String status) {
		documentStatus(docID).setStatus(status);
	}

	public synchronized void serviceCallStateChanged(IActiveXMLServiceCall serviceCall) {
		DocumentStatusType doc = documentStatus(serviceCall.getDocument().getDocID());
		ScStatusType sc = null;
		// The loop does not stop at a match, so if two entries share an ID, the last one is
		// updated.
		for (ScStatusType known : doc.getSc()) {
			if (known.getScID().equals(serviceCall.getId())) {
				sc = known;
			}
		}
		if (sc == null) {
			sc = new ScStatusType();
			sc.setScID(serviceCall.getId());
			doc.getSc().add(sc);
		}
		// The status is the state's name in lower case. An activated call also gets its activation
		// time, for example "activated at 14:05:09".
		String status = serviceCall.getState().name().toLowerCase();
		if (serviceCall.getState() == IActiveXMLServiceCall.State.ACTIVATED) {
			status = new StringBuilder(status).append(" at ")
					.append(new SimpleDateFormat("HH:mm:ss").format(serviceCall.getActivationTime().getTime())).toString();
		}
		sc.setStatus(status);
	}

	/**
	 * Called only from the synchronized methods, which guard the list it scans and adds to. An
	 * unknown docID gets a new, empty entry.
	 */
	private DocumentStatusType documentStatus(String docID) {
		for (DocumentStatusType doc : statuses.getDoc()) {
			if (doc.getDocID().equals(docID)) {
				return doc;
			}
		}
		DocumentStatusType doc = new DocumentStatusType();
		doc.setDocID(docID);
		statuses.getDoc().add(doc);
		return doc;
	}

	public synchronized String getDocumentsStatus() throws Exception {
		StringWriter w = new StringWriter();
		JAXBContext.newInstance(DocumentsStatusResponse.class).createMarshaller().marshal(statuses, w);
		return w.toString();
	}

	public synchronized void clearDocumentsStatus() {
		statuses = new DocumentsStatusResponse();
	}
}
