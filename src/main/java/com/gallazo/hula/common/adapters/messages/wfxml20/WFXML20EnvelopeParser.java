package com.gallazo.hula.common.adapters.messages.wfxml20;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.IEnvelopeParser;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Body;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Envelope;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Header;
import com.gallazo.hula.common.util.Util;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Parses an incoming WFXML 2.0 message into a WFXML20Envelope: the root's first child is the
 * header, the root's own fields follow it, and the element after them is the body, whose content
 * is the payload.
 */
public class WFXML20EnvelopeParser implements IEnvelopeParser {

	private static Logger logger = Logger.getLogger(WFXML20EnvelopeParser.class);

	/**
	 * The fields written directly under the root. The last child of the root is the body unless
	 * it is one of these.
	 */
	private static final List ROOT_FIELDS = Arrays.asList(new String[] {
			"service", "function", "modality", "contextType", "password", "masterSessionId" });

	/**
	 * Converts a single xml string to a WFXML20Envelope Object.
	 *
	 * @param inboundMessage Single xml String
	 * @return IEnvelope A WFXML20Envelope Object
	 * @throws ServiceAdapterException
	 */
	public IEnvelope parse(String inboundMessage) throws ServiceAdapterException {
		String envStr = inboundMessage;
		String payload = null;
		String reqHeader = null;
		String reqFooter = null;

		// The body is the root's last child, so its closing tag is the last one before the root's.
		int endOfPayload = inboundMessage.lastIndexOf("</", inboundMessage.lastIndexOf("</") - 1);
		int endOfBody = inboundMessage.indexOf(">", endOfPayload);
		if (endOfPayload != -1 && endOfBody != -1) {
			String bodyTag = inboundMessage.substring(endOfPayload + 2, endOfBody).trim();
			int startOfBody = inboundMessage.indexOf("<" + bodyTag + ">");
			// A self-closing body leaves another element, such as the header, after the one found.
			boolean lastChild = inboundMessage.indexOf("<", endOfBody) == inboundMessage.lastIndexOf("</");
			if (startOfBody != -1 && lastChild && !ROOT_FIELDS.contains(bodyTag.substring(bodyTag.indexOf(':') + 1))) {
				int startOfPayload = startOfBody + bodyTag.length() + 2;
				reqHeader = inboundMessage.substring(0, startOfPayload);
				reqFooter = inboundMessage.substring(endOfPayload);
				payload = inboundMessage.substring(startOfPayload, endOfPayload).trim();
				// Collapses the body to an empty element, so the payload is never parsed by dom4j.
				envStr = inboundMessage.substring(0, startOfPayload - 1) + "/>" + inboundMessage.substring(endOfBody + 1);
			}
		}

		Document document = read(envStr);
		if (payload != null && document.getRootElement().elements().size() < 2) {
			// What was taken for the body is the header, the root's only child: there is no body.
			payload = null;
			reqHeader = null;
			reqFooter = null;
			document = read(inboundMessage);
		}

		WFXML20Envelope envObj = buildEnvelope(document, reqHeader, reqFooter);
		envObj.setBody(new WFXML20Body());
		envObj.getBody().setPayload(payload);
		if (payload != null) {
			List children = document.getRootElement().elements();
			envObj.getBody().setTagName(((Element) children.get(children.size() - 1)).getName());
		}
		return envObj;
	}

	private Document read(String envStr) throws ServiceAdapterException {
		// external entities and DTDs are not resolved
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("Unable to disable external entities", e);
		}

		try {
			return reader.read(new StringReader(envStr));
		} catch (DocumentException e) {
			logger.error("Unable to parse the envelope", e);
			throw new ServiceAdapterException("Unable to parse the envelope");
		}
	}

	/**
	 * Converts a dom4j data structure (Document object) into a WFXML20Envelope object
	 * @param document dom4j data structure of the inbound message
	 * @param reqHeader Header string from the request
	 * @param reqFooter Footer string from the request
	 * @return WFXML20Envelope A specialized object designed for the WFXML20 interface
	 * @throws ServiceAdapterException
	 */
	private WFXML20Envelope buildEnvelope(Document document, String reqHeader, String reqFooter)
		throws ServiceAdapterException {

		WFXML20Envelope envObj = new WFXML20Envelope(reqHeader, reqFooter);
		WFXML20Header hdrObj = new WFXML20Header();
		envObj.setHeader(hdrObj);

		Element root = document.getRootElement();
		envObj.setTagName(root.getName());

		List children = root.elements();
		if (children.isEmpty()) {
			logger.error("Unable to find the header in WFXML 2.0 type message");
			throw new ServiceAdapterException("Unable to find header in envelope");
		}
		Element headerElement = (Element) children.get(0);
		hdrObj.setTagName(headerElement.getName());

		hdrObj.setSessionId(headerElement.elementText("sessionId"));
		hdrObj.setActivitySequenceNbr(headerElement.elementText("activitySequenceId"));
		hdrObj.setMessageId(headerElement.elementText("requestId"));
		hdrObj.setRequestSequenceId(headerElement.elementText("requestSequenceId"));
		// A timestamp that fails to parse is logged and left unset.
		String tempStr = headerElement.elementTextTrim("creationTimestamp");
		if (tempStr != null) {
			try {
				hdrObj.setCreationTimestamp(Util.parseDate(tempStr));
			} catch (ParseException pe) {
				logger.warn("Error in parsing creationTimestamp", pe);
			}
		}
		hdrObj.setInvokerId(headerElement.elementText("invokerId"));
		hdrObj.setInvokerIdType(headerElement.elementText("invokerIdType"));
		hdrObj.setActivitySourceId(headerElement.elementText("activitySourceId"));
		hdrObj.setActivitySourceIdType(headerElement.elementText("activitySourceIdType"));
		hdrObj.setSubActivitySourceId(headerElement.elementText("subActivitySourceId"));
		hdrObj.setHostName(headerElement.elementText("hostName"));
		hdrObj.setLocationId(headerElement.elementText("locationId"));
		hdrObj.setLocationIdType(headerElement.elementText("locationIdType"));
		hdrObj.setBillingAU(headerElement.elementText("billingAU"));
		hdrObj.setOriginatorId(headerElement.elementText("originatorId"));
		hdrObj.setOriginatorIdType(headerElement.elementText("originatorIdType"));
		hdrObj.setInitiatorId(headerElement.elementText("initiatorId"));
		hdrObj.setInitiatorIdType(headerElement.elementText("initiatorIdType"));
		hdrObj.setInstanceIdType(headerElement.elementText("instanceIdType"));
		hdrObj.setInstanceId(headerElement.elementText("instanceId"));

		// These sit directly under the root, beside the header.
		hdrObj.setService(root.elementText("service"));
		hdrObj.setAction(root.elementText("function"));
		hdrObj.setModality(root.elementText("modality"));
		hdrObj.setContextType(root.elementText("contextType"));
		hdrObj.setPassword(root.elementText("password"));
		hdrObj.setCorrelationId(root.elementText("masterSessionId"));

		// Version 2.0 messages carry no faults.
		envObj.setFaultList(new ArrayList());
		return envObj;
	}
}
