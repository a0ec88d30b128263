/*
 * Shared factory, created lazily by getInstance, that returns a new formatter for "1.0", "2.0" or
 * "2.1". For any other version string it returns null rather than throwing.
 */
package com.gallazo.hula.common.adapters.messages;

import com.gallazo.hula.common.adapters.messages.wfxml10.WFXML10EnvelopeFormatter;
import com.gallazo.hula.common.adapters.messages.wfxml20.WFXML20EnvelopeFormatter;
import com.gallazo.hula.common.adapters.messages.wfxml21.WFXML21EnvelopeFormatter;

public class EnvelopeFormatterFactory {
	private static EnvelopeFormatterFactory instance;
	
	public static EnvelopeFormatterFactory getInstance() {
		if (instance == null) {
			instance = new EnvelopeFormatterFactory();
		}
		return instance;
	}
	
	/**
	 * A fresh formatter object is created on every call; nothing is cached between calls.
	 */
	public IEnvelopeFormatter getFormatter(String version) {
		IEnvelopeFormatter result = null;
		if (EnvelopeFactory.VERSION_10.equals(version)) {
			result = new WFXML10EnvelopeFormatter();
		}
		else if (EnvelopeFactory.VERSION_20.equals(version)) {
			result = new WFXML20EnvelopeFormatter();
		}
		else if (EnvelopeFactory.VERSION_21.equals(version)) {
			result = new WFXML21EnvelopeFormatter();
		}
		return result;
	}
}
