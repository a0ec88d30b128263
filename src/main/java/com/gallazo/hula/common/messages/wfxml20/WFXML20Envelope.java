/*
 * Ties the shared Envelope to version 2.0: both constructors hand their arguments to Envelope, and
 * getWFXMLVersion always answers 2.0.
 */
package com.gallazo.hula.common.messages.wfxml20;

import com.gallazo.hula.common.messages.Envelope;

/**
 * WFXML 2.0 envelope.
 */
public class WFXML20Envelope extends Envelope {

	public WFXML20Envelope(String requestHeader, String requestFooter) {
		super(requestHeader, requestFooter);
	}

	public WFXML20Envelope(WFXML20Envelope envelope) {
		super(envelope);
	}

	public String getWFXMLVersion() {
		return "2.0";
	}
}
