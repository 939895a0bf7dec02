/*
 * Status of one document for JAXB: its id, its status and one entry per service call, bound from
 * the fields in that order.
 */
package fr.inria.gemo.axml.service.mat.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentStatusType", propOrder = { "docID", "status", "sc" })
public class DocumentStatusType {

	protected String docID;
	protected String status;
	protected List<ScStatusType> sc;

	public String getDocID() {
		return docID;
	}

	public void setDocID(String value) {
		this.docID = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	// Created on first use and returned as is, so callers fill it by adding to it.
	public List<ScStatusType> getSc() {
		if (sc == null) {
			sc = new ArrayList<ScStatusType>();
		}
		return this.sc;
	}
}
