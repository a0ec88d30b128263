/*
 * Shared factory, created lazily by getInstance, that returns a new parser for "1.0", "2.0" or
 * "2.1". For any other version string it returns null rather than throwing.
 */
package com.gallazo.hula.common.adapters.messages;

import com.gallazo.hula.common.adapters.messages.wfxml10.WFXML10EnvelopeParser;
import com.gallazo.hula.common.adapters.messages.wfxml20.WFXML20EnvelopeParser;
import com.gallazo.hula.common.adapters.messages.wfxml21.WFXML21EnvelopeParser;

public class EnvelopeParserFactory {
	private static EnvelopeParserFactory instance;
	
	public static EnvelopeParserFactory getInstance() {
		if (instance == null) {
			instance = new EnvelopeParserFactory();
		}
		return instance;
	}
	
	/**
	 * A fresh parser object is created on every call; nothing is cached between calls.
	 */
	public IEnvelopeParser getParser(String version) {
		IEnvelopeParser result = null;
		if (EnvelopeFactory.VERSION_10.equals(version)) {
			result = new WFXML10EnvelopeParser();
		}
		else if (EnvelopeFactory.VERSION_20.equals(version)) {
			result = new WFXML20EnvelopeParser();
		}
		else if (EnvelopeFactory.VERSION_21.equals(version)) {
			result = new WFXML21EnvelopeParser();
		}
		return result;
	}
}
