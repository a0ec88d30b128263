/*
 * Fixes the version string at 1.0 and inherits everything else; the copy constructor hands its
 * source straight to Envelope.
 */
package com.gallazo.hula.common.messages.wfxml10;

import com.gallazo.hula.common.messages.Envelope;

/**
 * WFXML 1.0 envelope.
 */
public class WFXML10Envelope extends Envelope {

	public WFXML10Envelope(String requestHeader, String requestFooter) {
		super(requestHeader, requestFooter);
	}

	public WFXML10Envelope(WFXML10Envelope envelope) {
		super(envelope);
	}

	public String getWFXMLVersion() {
		return "1.0";
	}
}
