/*
 * Status of one service call for JAXB, bound from its two fields, scID then status;
 * DocumentStatusType holds a list of them, one per call of a document.
 */
package fr.inria.gemo.axml.service.mat.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scStatusType", propOrder = { "scID", "status" })
public class ScStatusType {

	protected String scID;
	protected String status;

	public String getScID() {
		return scID;
	}

	public void setScID(String value) {
		this.scID = value;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
	}
}
