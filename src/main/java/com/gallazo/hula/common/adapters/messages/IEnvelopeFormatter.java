/*
 * Turns an envelope into message text; EnvelopeFormatterFactory supplies one for each WFXML
 * version.
 */
package com.gallazo.hula.common.adapters.messages;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.messages.IEnvelope;

public interface IEnvelopeFormatter {
	public String format(IEnvelope envelope) throws ServiceAdapterException;
}
