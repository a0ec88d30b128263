/*
 * Ties the shared Envelope to version 2.1; the copy constructor accepts only a 2.1 envelope, and
 * getWFXMLVersion always answers 2.1.
 */
package com.gallazo.hula.common.messages.wfxml21;

import com.gallazo.hula.common.messages.Envelope;

/**
 * WFXML 2.1 envelope.
 */
public class WFXML21Envelope extends Envelope {

	public WFXML21Envelope(String requestHeader, String requestFooter) {
		super(requestHeader, requestFooter);
	}

	public WFXML21Envelope(WFXML21Envelope envelope) {
		super(envelope);
	}

	public String getWFXMLVersion() {
		return "2.1";
	}
}
