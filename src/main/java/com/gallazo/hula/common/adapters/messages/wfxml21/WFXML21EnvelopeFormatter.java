package com.gallazo.hula.common.adapters.messages.wfxml21;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.IEnvelopeFormatter;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Fault;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Header;
import com.gallazo.hula.common.util.Util;

import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Formats the outbound envelope of WFXML 2.1 type message: a SOAP 1.1 envelope whose header holds
 * the WFContext and hulaContext elements and whose body holds the payload or the faults.
 */
public class WFXML21EnvelopeFormatter implements IEnvelopeFormatter {

	private static Logger logger = Logger.getLogger(WFXML21EnvelopeFormatter.class);

	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Placeholders replaced by the raw payload and the raw additional context after
	 * serialization, so their markup is not escaped.
	 */
	private static String REPLACE_TEXT = "REPLACE_TEXT";
	private static String REPLACE_CONTEXT = "REPLACE_CONTEXT";

	/**
	 * Assembles the whole envelope in XML format.
	 *
	 * @param envelopeObj
	 *            Envelope whose header is written out and whose payload, or faults, go in the
	 *            body.
	 * @return String the output message sent to the requester.
	 * @throws ServiceAdapterException
	 */
	public String format(IEnvelope envelopeObj) throws ServiceAdapterException {
		String str;
		WFXML21Header headerObj = (WFXML21Header) envelopeObj.getHeader();
		ArrayList faultList = envelopeObj.getFaultList();
		boolean hasFaults = faultList != null && faultList.size() > 0;

		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement("soap:Envelope", SOAP_NAMESPACE);
		Element headerElement = rootElement.addElement("soap:Header");

		Element contextElement = headerElement.addElement("WFContext");
		addText(contextElement, "messageId", headerObj.getMessageId());
		addText(contextElement, "refToMessageId", headerObj.getRefToMessageId());
		addText(contextElement, "sessionId", headerObj.getSessionId());
		addText(contextElement, "sessionSequenceNumber", headerObj.getActivitySequenceNbr());
		if (headerObj.getCreationTimestamp() != null)
			contextElement.addElement("creationTimestamp").addText(Util.formatDate(headerObj.getCreationTimestamp()));
		addText(contextElement, "hostName", headerObj.getHostName());
		addText(contextElement, "invokerId", headerObj.getInvokerId());
		addText(contextElement, "activitySourceId", headerObj.getActivitySourceId());
		addText(contextElement, "activitySourceIdType", headerObj.getActivitySourceIdType());
		addText(contextElement, "subActivitySourceId", headerObj.getSubActivitySourceId());
		addText(contextElement, "initiatorId", headerObj.getInitiatorId());
		addText(contextElement, "initiatorIdType", headerObj.getInitiatorIdType());
		addText(contextElement, "billingAU", headerObj.getBillingAU());
		addText(contextElement, "originatorId", headerObj.getOriginatorId());
		addText(contextElement, "originatorIdType", headerObj.getOriginatorIdType());
		if (headerObj.getAdditionalContext() != null)
			contextElement.addElement("additionalContext").addText(REPLACE_CONTEXT);

		Element hulaContextElement = headerElement.addElement("hulaContext");
		addText(hulaContextElement, "password", headerObj.getPassword());
		addText(hulaContextElement, "sessionCorrelationId", headerObj.getCorrelationId());
		addText(hulaContextElement, "processingMode", headerObj.getModality());
		addText(hulaContextElement, "contextType", headerObj.getContextType());
		for (int i = 0; i < headerObj.getKeywords().size(); i++) {
			addText(hulaContextElement, "keyword", headerObj.getKeyword(i));
		}
		addText(hulaContextElement, "service", headerObj.getService());
		addText(hulaContextElement, "action", headerObj.getAction());
		hulaContextElement.addElement("behaviorVersion").addText(Integer.toString(headerObj.getBehaviorVersion()));

		Element bodyElement = rootElement.addElement("soap:Body");
		try {
			// Faults take the place of the payload.
			if (hasFaults) {
				for (int i = 0; i < faultList.size(); i++) {
					addFault(bodyElement, (WFXML21Fault) faultList.get(i));
				}
			} else if (envelopeObj.getBody().getPayload() != null) {
				bodyElement.addText(REPLACE_TEXT); //will substitute this text with the payload
			}
		} catch (Exception e) {
			logger.error("Unable to read payload. TXNID: " + headerObj.getSessionId(), e);
			throw new ServiceAdapterException("Unable to read payload.", e);
		}

		try {
			OutputFormat format = OutputFormat.createCompactFormat();
			// Compact output with trimming off keeps header text values exactly as given.
			format.setTrimText(false);
			StringWriter strWriter = new StringWriter();
			XMLWriter xmlWriter = new XMLWriter(strWriter, format);
			xmlWriter.write(document);
			xmlWriter.flush();
			xmlWriter.close();
			str = strWriter.toString();
		} catch (Exception e) {
			logger.error("Unable to convert envelope to string. TXNID: " + headerObj.getSessionId(), e);
			throw new ServiceAdapterException("Unable to convert envelope to string.", e);
		}

		// The header comes first, so its marker is replaced before any payload text can hold one.
		if (headerObj.getAdditionalContext() != null)
			str = insertMarkup(str, REPLACE_CONTEXT, headerObj.getAdditionalContext());
		if (!hasFaults && envelopeObj.getBody().getPayload() != null)
			str = insertMarkup(str, REPLACE_TEXT, envelopeObj.getBody().getPayload());

		return str;
	}

	private void addFault(Element bodyElement, WFXML21Fault fault) {
		Element faultElement = bodyElement.addElement("soap:Fault");
		addText(faultElement, "faultstring", fault.getReasonText());
		addText(faultElement, "faultactor", fault.getActor());
		Element detailElement = faultElement.addElement("detail");
		addText(detailElement, "code", fault.getCode());
		if (fault.getDetail() != null) {
			addText(detailElement, "severity", fault.getDetail().getSeverity());
			addText(detailElement, "referenceId", fault.getDetail().getReferenceId());
			addText(detailElement, "adviceText", fault.getDetail().getAdviceText());
			addText(detailElement, "technicalText", fault.getDetail().getTechnicalText());
			addText(detailElement, "exceptionInstanceId", fault.getDetail().getExceptionInstanceId());
			addText(detailElement, "embeddedException", fault.getDetail().getEmbeddedException());
			addText(detailElement, "stackTrace", fault.getDetail().getStackTrace());
			addText(detailElement, "additionalDetail", fault.getDetail().getAdditionalDetail());
		}
	}

	/**
	 * Adds a child with the given text; a null value is left out.
	 */
	private void addText(Element parent, String name, String value) {
		if (value != null)
			parent.addElement(name).addText(value);
	}

	/**
	 * Replaces the first occurrence of the marker with the raw markup.
	 */
	private String insertMarkup(String envStr, String marker, String markup) {
		StringBuffer sb = new StringBuffer();
		sb.append(envStr.substring(0, envStr.indexOf(marker)));
		sb.append(markup);
		sb.append(envStr.substring(envStr.indexOf(marker) + marker.length()));
		return sb.toString();
	}
}
