/*
 * Holds the payload as raw text plus the body element's name; both start null.
 */
package com.gallazo.hula.common.messages;

import java.io.Serializable;

/**
 * Base body, holding what every WFXML version shares.
 */
public abstract class Body implements IBody, Serializable {

	/**
	 * The 2.0 parser leaves this null when it finds no body.
	 */
	private String payload;
	private String tagName;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
