/*
 * Builds an envelope from message text; EnvelopeParserFactory supplies one for each WFXML version.
 */
package com.gallazo.hula.common.adapters.messages;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.messages.IEnvelope;

public interface IEnvelopeParser {
	public IEnvelope parse(String str) throws ServiceAdapterException;
}
