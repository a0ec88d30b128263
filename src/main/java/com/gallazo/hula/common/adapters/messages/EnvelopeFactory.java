/*
 * Maps the WFXML version strings "1.0", "2.0" and "2.1" to the matching envelope, header, body and
 * fault classes, and throws ServiceAdapterException for any other value. parseEnvelope first
 * detects the version from the raw text with determineVersion, which checks the start of the
 * message against tag names from EnvelopeConfig. It then hands the text to the parser from
 * EnvelopeParserFactory. formatEnvelope picks a formatter by the envelope's own version.
 * getResponseEnvelope builds a reply of the request's version, copying the shared header fields
 * and then the fields specific to that version.
 */
package com.gallazo.hula.common.adapters.messages;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.messages.IBody;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.IFault;
import com.gallazo.hula.common.messages.IHeader;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Body;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Envelope;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Fault;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Header;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Body;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Envelope;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Fault;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Header;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Body;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Envelope;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Fault;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Header;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class EnvelopeFactory {
	private static Logger logger = Logger.getLogger(EnvelopeFactory.class);
	private static EnvelopeFactory instance;
	public static final String VERSION_10 = "1.0";
	public static final String VERSION_20 = "2.0";
	public static final String VERSION_21 = "2.1";

	public static EnvelopeFactory getInstance() {
		if (instance == null) {
			instance = new EnvelopeFactory();
		}
		return instance;
	}

	/**
	 * The new envelope is created with null header and body; the caller must set them, as
	 * getResponseEnvelope does.
	 */
	public IEnvelope getEnvelope(String version)
			throws ServiceAdapterException {
		IEnvelope result = null;
		if (VERSION_10.equals(version)) {
			result = new WFXML10Envelope(null, null);
		} else if (VERSION_20.equals(version)) {
			result = new WFXML20Envelope(null, null);
		} else if (VERSION_21.equals(version)) {
			result = new WFXML21Envelope(null, null);
		} else {
			throw new ServiceAdapterException("Unknown WFXML version type: "
					+ version);
		}
		return result;
	}

	/**
	 * Builds a new envelope of the same version from env through the concrete class's constructor;
	 * the cast relies on env's version string agreeing with its class, otherwise a
	 * ClassCastException follows.
	 */
	public IEnvelope getEnvelope(IEnvelope env)
			throws ServiceAdapterException {
		IEnvelope result = null;
		String version = env.getWFXMLVersion();
		if (VERSION_10.equals(version)) {
			result = new WFXML10Envelope((WFXML10Envelope) env);
		} else if (VERSION_20.equals(version)) {
			result = new WFXML20Envelope((WFXML20Envelope) env);
		} else if (VERSION_21.equals(version)) {
			result = new WFXML21Envelope((WFXML21Envelope) env);
		} else {
			throw new ServiceAdapterException("Unknown WFXML version type: "
					+ version);
		}
		return result;
	}

	public IHeader getHeader(String version) throws ServiceAdapterException {
		IHeader result = null;
		if (VERSION_10.equals(version)) {
			result = new WFXML10Header();
		} else if (VERSION_20.equals(version)) {
			result = new WFXML20Header();
		} else if (VERSION_21.equals(version)) {
			result = new WFXML21Header();
		} else {
			throw new ServiceAdapterException("Unknown WFXML version type: "
					+ version);
		}
		return result;
	}

	public IBody getBody(String version) throws ServiceAdapterException {
		IBody result = null;
		if (VERSION_10.equals(version)) {
			result = new WFXML10Body();
		} else if (VERSION_20.equals(version)) {
			result = new WFXML20Body();
		} else if (VERSION_21.equals(version)) {
			result = new WFXML21Body();
		} else {
			throw new ServiceAdapterException("Unknown WFXML version type: "
					+ version);
		}
		return result;
	}
	
	public IFault getFault(String version) throws ServiceAdapterException {
		IFault result = null;
		if (VERSION_10.equals(version)) {
			result = new WFXML10Fault();
		} else if (VERSION_20.equals(version)) {
			result = new WFXML20Fault();
		} else if (VERSION_21.equals(version)) {
			result = new WFXML21Fault();
		} else {
			throw new ServiceAdapterException("Unknown WFXML version type: "
					+ version);
		}
		return result;
	}
	
	/**
	 * The version comes from the message text, not from the caller, and falls back to "2.1" when
	 * no configured tag matches.
	 */
	public IEnvelope parseEnvelope(String str)
			throws ServiceAdapterException {
		String version = determineVersion(str);
		IEnvelopeParser parser = EnvelopeParserFactory.getInstance()
				.getParser(version);
		return parser.parse(str);
	}

	public String formatEnvelope(IEnvelope envelope)
			throws ServiceAdapterException {
		IEnvelopeFormatter formatter = EnvelopeFormatterFactory.getInstance()
				.getFormatter(envelope.getWFXMLVersion());
		return formatter.format(envelope);
	}

	/**
	 * Returns the version of the first configured tag definition whose name the message start
	 * matches, either as an element name or as the literal leading text. A null message throws.
	 */
	public String determineVersion(String str) throws ServiceAdapterException {
		String result = null;
		
		if (str == null) {
			throw new ServiceAdapterException("Envelope was null");
		}
		String messageTag = "";
		// Only the first 256 characters are inspected, so the root element's name must begin
		// within them; a 1000-character message is cut to its first 256.
		if (str.length() > 256) {
			messageTag = str.substring(0, 256);
		} else {
			messageTag = str;
		}
		// Each whitespace character, such as a newline or tab, becomes a space, so the dot in the
		// pattern below can run over the whole prefix and a line break after the tag name still
		// counts as the separator.
		messageTag = messageTag.replaceAll("\\s", " ");
		if (logger.isDebugEnabled()) {
			logger.debug("MessageTag: " + messageTag);
		}
		ArrayList tagDefs = EnvelopeConfig.getInstance()
				.getEnvelopeTagDefinitions();
		int size = tagDefs.size();
		for (int count = 0; count < size; count++) {
			EnvelopeTagDefinition etd = (EnvelopeTagDefinition) tagDefs
					.get(count);
			// The name may carry any namespace prefix and must be followed by whitespace or ">":
			// for the name Request, "<ns:Request xmlns..." and "<Request>" match, but "<RequestX>"
			// does not. The configured name is inserted into the pattern as is.
			if (messageTag.matches(".*<(.+:)?" + etd.getName() + "[\\s>].*")) {
				result = etd.getVersion();
				break;
			}
			else if(messageTag.startsWith(etd.getName())) {
				result = etd.getVersion();
				break;
			}
		}
		// With no match, or no definitions loaded, the result is "2.1" and the message prefix is
		// logged as a warning.
		if (result == null) {
			logger.warn("Information for this envelope not configured: "
					+ messageTag);
			result = VERSION_21;
		}
		return result;
	}
	
	/**
	 * Builds the reply to requestEnvelope with the same WFXML version and tag name, carrying the
	 * given body. The tag definition looked up here may be null when the request's tag is not
	 * configured; it is used only in the 1.0 branch.
	 */
	public IEnvelope getResponseEnvelope(IEnvelope requestEnvelope, IBody body) throws ServiceAdapterException {
        IEnvelope result;
        EnvelopeTagDefinition etd = EnvelopeConfig.getInstance().getEnvelopeTagDefinition(requestEnvelope.getTagName());     
        result = getInstance().getEnvelope(requestEnvelope.getWFXMLVersion());
        result.setHeader(getInstance().getHeader(requestEnvelope.getWFXMLVersion()));
        result.setBody(body);
        
        // transfer critical header info
        result.getHeader().setService(requestEnvelope.getHeader().getService());
        result.getHeader().setAction(requestEnvelope.getHeader().getAction());
        result.getHeader().setSessionId(requestEnvelope.getHeader().getSessionId());
        // The originator is set to this fixed value rather than copied from the request.
        result.getHeader().setOriginatorId("Hula");
        result.getHeader().setModality(requestEnvelope.getHeader().getModality());
        result.getHeader().setContextType(requestEnvelope.getHeader().getContextType());
        result.getHeader().setMessageId(requestEnvelope.getHeader().getMessageId());
        // The creation time is the moment the reply is built, not the request's timestamp.
        result.getHeader().setCreationTimestamp(new Date());
        result.getHeader().setBehaviorVersion(requestEnvelope.getHeader().getBehaviorVersion());
        result.getHeader().setActivitySequenceNbr(requestEnvelope.getHeader().getActivitySequenceNbr());
        result.getHeader().setActivitySourceId(requestEnvelope.getHeader().getActivitySourceId());
        result.getHeader().setBillingAU(requestEnvelope.getHeader().getBillingAU());
        result.getHeader().setInitiatorId(requestEnvelope.getHeader().getInitiatorId());
        result.getHeader().setInvokerId(requestEnvelope.getHeader().getInvokerId());
        result.getHeader().setSubActivitySourceId(requestEnvelope.getHeader().getSubActivitySourceId());
        // Keywords are copied one at a time, by index, into the new header's keyword list.
        int count = requestEnvelope.getHeader().getKeywords().size();
        for (int index = 0; index < count; index++) {
        	result.getHeader().addKeyword(requestEnvelope.getHeader().getKeyword(index));
        }
        result.getHeader().setCorrelationId(requestEnvelope.getHeader().getCorrelationId());
        
        result.setTagName(requestEnvelope.getTagName());
        
        // The local machine's host name is recorded; if it cannot be resolved, the value "unknown"
        // is stored and the reply is still returned.
        try {
        	result.getHeader().setHostName(InetAddress.getLocalHost().getHostName());
        }
        catch (UnknownHostException e) {
        	logger.warn("Unable to determine host machine.", e);
        	result.getHeader().setHostName("unknown");
        }

        
        // The casts of the request header in each branch rely on the request's header being of the
        // same WFXML class as the reply, which holds when its version string matches its class.
        if (result instanceof WFXML10Envelope) {
        	WFXML10Header respHdr = (WFXML10Header) result.getHeader();
        	WFXML10Header reqHdr = (WFXML10Header) requestEnvelope.getHeader();

        	respHdr.setMessageType(reqHdr.getMessageType());
        	respHdr.setChannelCode(reqHdr.getChannelCode());
        	respHdr.setApplicationCode(reqHdr.getApplicationCode());
        	respHdr.setActionInMessage(reqHdr.isActionInMessage());
        	respHdr.setServiceInMessage(reqHdr.isServiceInMessage());
        	respHdr.setTimeout(reqHdr.getTimeout());
        	
        	// When the tag definition sets returnTxnId to false, the request's client correlation
        	// id replaces the session id copied earlier. A tag without a definition keeps it.
        	if (etd != null && !etd.isReturnTxnId()) {
        		respHdr.setSessionId(reqHdr.getClientCorrelationId());
        	}
        }
        else if (result instanceof WFXML20Envelope) {
        	WFXML20Header respHdr = (WFXML20Header) result.getHeader();
        	WFXML20Header reqHdr = (WFXML20Header) requestEnvelope.getHeader();
        	
        	// Setting the body's tag name changes the body object the caller passed in, since the
        	// reply holds that same object.
        	respHdr.setTagName(requestEnvelope.getHeader().getTagName());
        	result.getBody().setTagName(requestEnvelope.getBody().getTagName());
        	respHdr.setRequestSequenceId(reqHdr.getRequestSequenceId());
        	respHdr.setActivitySourceIdType(reqHdr.getActivitySourceIdType());
        	respHdr.setInitiatorIdType(reqHdr.getInitiatorIdType());
        	respHdr.setOriginatorIdType(reqHdr.getOriginatorIdType());
        }
        else if (result instanceof WFXML21Envelope) {
        	WFXML21Header respHdr = (WFXML21Header) result.getHeader();
        	WFXML21Header reqHdr = (WFXML21Header) requestEnvelope.getHeader();

        	// A 2.1 reply keeps the request's reference-to-message id and additional context along
        	// with the id type fields.
        	respHdr.setRefToMessageId(reqHdr.getRefToMessageId());
        	respHdr.setActivitySourceIdType(reqHdr.getActivitySourceIdType());
        	respHdr.setInitiatorIdType(reqHdr.getInitiatorIdType());
        	respHdr.setOriginatorIdType(reqHdr.getOriginatorIdType());
        	respHdr.setAdditionalContext(reqHdr.getAdditionalContext());
        }
        
        return result;
	}
}
