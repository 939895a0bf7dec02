package fr.inria.gemo.axml.service.mat.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The status of the documents of a peer and of their service calls.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "doc" })
@XmlRootElement(name = "documentsStatusResponse")
public class DocumentsStatusResponse {

	protected List<DocumentStatusType> doc;

	public List<DocumentStatusType> getDoc() {
		if (doc == null) {
			doc = new ArrayList<DocumentStatusType>();
		}
		return this.doc;
	}
}
