package com.gallazo.hula.common.messages;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base envelope, holding what every WFXML version shares. The request header and footer are the
 * text around the body of the message the envelope was parsed from.
 */
public abstract class Envelope implements IEnvelope, Serializable {

	private String requestHeader;
	private String requestFooter;
	private IHeader header;
	private IBody body;
	private String tagName;
	private ArrayList faultList;

	public Envelope(String requestHeader, String requestFooter) {
		this.requestHeader = requestHeader;
		this.requestFooter = requestFooter;
	}

	/**
	 * Shares the header, body and fault list of the given envelope.
	 */
	public Envelope(Envelope envelope) {
		this(envelope.requestHeader, envelope.requestFooter);
		this.header = envelope.header;
		this.body = envelope.body;
		this.tagName = envelope.tagName;
		this.faultList = envelope.faultList;
	}

	public IHeader getHeader() {
		return header;
	}

	public void setHeader(IHeader header) {
		this.header = header;
	}

	public IBody getBody() {
		return body;
	}

	public void setBody(IBody body) {
		this.body = body;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public ArrayList getFaultList() {
		return faultList;
	}

	public void setFaultList(ArrayList faultList) {
		this.faultList = faultList;
	}
}
