/*
 * Stores a fault's code, reason text and detail as plain fields; version subclasses add their own.
 */
package com.gallazo.hula.common.messages;

import java.io.Serializable;

/**
 * Base fault, holding what every WFXML version shares.
 */
public abstract class Fault implements IFault, Serializable {

	private String code;
	private String reasonText;
	/**
	 * May stay null; the 2.1 formatter then writes only the code inside the detail element.
	 */
	private FaultDetail detail;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReasonText() {
		return reasonText;
	}

	public void setReasonText(String reasonText) {
		this.reasonText = reasonText;
	}

	public FaultDetail getDetail() {
		return detail;
	}

	public void setDetail(FaultDetail detail) {
		this.detail = detail;
	}
}
