/*
 * Builds the outbound WFXML 2.0 message string from an envelope. The root element, named by the
 * envelope's tag name, holds a header element named by the header's own tag name, then the routing
 * fields written directly under the root, then a body element only when a payload exists. dom4j
 * serializes the tree compactly. The raw payload string is then spliced over a marker in the body
 * text, so the payload's markup reaches the output without being escaped. Each failure inside the
 * try blocks is logged with the session id and rethrown as ServiceAdapterException.
 */
package com.gallazo.hula.common.adapters.messages.wfxml20;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.IEnvelopeFormatter;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Header;
import com.gallazo.hula.common.util.Util;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Formats the outbound envelope of WFXML 2.0 type XML message
 * 
 * 
 */
public class WFXML20EnvelopeFormatter implements IEnvelopeFormatter {

	private static Logger logger = Logger
			.getLogger(WFXML20EnvelopeFormatter.class);

	/**
	 * Marker text placed in the body element before serialization. insertPayload replaces the
	 * first occurrence of it in the serialized string.
	 */
	private static String REPLACE_TEXT = "REPLACE_TEXT";
	/**
	 * 
	 * Assembles the whole envelope in XML format.
	 * 
	 * @param envelopeObj
	 *            Envelope whose header is written out and whose payload is
	 *            inserted in the body tag in the right location.
	 * @return String returns back a string, which would be the output message
	 *         sent to the requester.
	 * @throws ServiceAdapterException 
	 */
	public String format(IEnvelope envelopeObj) 
		throws ServiceAdapterException {
		
		String str;
		// The header must be a WFXML20Header. Any other type throws ClassCastException here,
		// outside every try block, so it is not wrapped in ServiceAdapterException.
		WFXML20Header headerObj = (WFXML20Header)envelopeObj.getHeader();
		
		Document document = DocumentHelper.createDocument();

		Element rootElement = document.addElement(envelopeObj.getTagName());
		// Only the fields from sessionId to instanceId are nested in this element. The service and
		// function fields further down are siblings of it under the root.
		Element serviceElement = rootElement.addElement(headerObj.getTagName());

		// Each child element is written only when its getter returns non-null, so an empty string
		// still produces an empty element. The order of these calls fixes the element order in the
		// output.
		if (headerObj.getSessionId() != null)
			serviceElement.addElement("sessionId").addText(headerObj.getSessionId());

		if (headerObj.getActivitySequenceNbr() != null)
			serviceElement.addElement("activitySequenceId").addText(headerObj.getActivitySequenceNbr());

		if (headerObj.getMessageId() != null)
			serviceElement.addElement("requestId").addText(headerObj.getMessageId());

		if (headerObj.getRequestSequenceId() != null)
			serviceElement.addElement("requestSequenceId").addText(headerObj.getRequestSequenceId());

		if (headerObj.getCreationTimestamp() != null) {
			 serviceElement.addElement("creationTimestamp").addText(Util.formatDate(headerObj.getCreationTimestamp()));
		}
		if (headerObj.getInvokerId() != null)
			serviceElement.addElement("invokerId").addText(headerObj.getInvokerId());

		if (headerObj.getInvokerIdType() != null)
			serviceElement.addElement("invokerIdType").addText(headerObj.getInvokerIdType());

		if (headerObj.getActivitySourceId() != null)
			serviceElement.addElement("activitySourceId").addText(headerObj.getActivitySourceId());

		if (headerObj.getActivitySourceIdType() != null)
			serviceElement.addElement("activitySourceIdType").addText(headerObj.getActivitySourceIdType());

		if (headerObj.getSubActivitySourceId() != null)
			serviceElement.addElement("subActivitySourceId").addText(headerObj.getSubActivitySourceId());

		if (headerObj.getHostName() != null)
			serviceElement.addElement("hostName").addText(headerObj.getHostName());

		if (headerObj.getLocationId() != null)
			serviceElement.addElement("locationId").addText(headerObj.getLocationId());

		if (headerObj.getLocationIdType() != null)
			serviceElement.addElement("locationIdType").addText(headerObj.getLocationIdType());

		if (headerObj.getBillingAU() != null)
			serviceElement.addElement("billingAU").addText(headerObj.getBillingAU());

		if (headerObj.getOriginatorId() != null)
			serviceElement.addElement("originatorId").addText(headerObj.getOriginatorId());

		if (headerObj.getOriginatorIdType() != null)
			serviceElement.addElement("originatorIdType").addText(headerObj.getOriginatorIdType());

		if (headerObj.getInitiatorId() != null)
			serviceElement.addElement("initiatorId").addText(headerObj.getInitiatorId());

		if (headerObj.getInitiatorIdType() != null)
			serviceElement.addElement("initiatorIdType").addText(headerObj.getInitiatorIdType());

		if (headerObj.getInstanceIdType() != null)
			serviceElement.addElement("instanceIdType").addText(headerObj.getInstanceIdType());

		if (headerObj.getInstanceId() != null)
			serviceElement.addElement("instanceId").addText(headerObj.getInstanceId());

		// The header's action is written as "function" and its correlation id as
		// "masterSessionId". These names differ from the getters.
		if (headerObj.getService() != null)
			rootElement.addElement("service").addText(headerObj.getService());
		if (headerObj.getAction() != null)
			rootElement.addElement("function").addText(headerObj.getAction());
		if (headerObj.getModality() != null)
			rootElement.addElement("modality").addText(headerObj.getModality());
		if (headerObj.getContextType() != null)
			rootElement.addElement("contextType").addText(headerObj.getContextType());
		if (headerObj.getPassword() != null)
			rootElement.addElement("password").addText(headerObj.getPassword());
		if (headerObj.getCorrelationId() != null)
			rootElement.addElement("masterSessionId").addText(headerObj.getCorrelationId());

		// With a null payload no body element is created at all, and the later splice is skipped
		// as well.
		Element bodyElement;
		try {
			if (envelopeObj.getBody().getPayload() != null) {
				bodyElement = rootElement.addElement(envelopeObj.getBody().getTagName());
				bodyElement.addText(REPLACE_TEXT); //will substitute this text with the payload
			}
		} catch (Exception e) {
			logger.error("Unable to read payload. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
			throw new ServiceAdapterException("Unable to read payload.", e);
		}
		// Once the dom structure is ready, convert it to string using dom4j.
		try {
			OutputFormat format = OutputFormat.createCompactFormat();
			// Compact format writes the document on one line without indentation. Turning trimming
			// off keeps text content, including the marker, exactly as added.
			format.setTrimText(false);
			StringWriter strWriter = new StringWriter();
			XMLWriter xmlWriter = new XMLWriter(strWriter, format);
			xmlWriter.write(document);
			xmlWriter.flush();
			// Closing a StringWriter has no effect, so toString still returns the full text after
			// close.
			xmlWriter.close();
			str = strWriter.toString();
		} catch (Exception e) {
			logger.error("Unable to convert envelope to string. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
			throw new ServiceAdapterException("Unable to convert envelope to string.", e);
		}

		try {
			// As in the 1.0 formatter, a fault list does not stop the payload from being
			// inserted.
			if (envelopeObj.getBody().getPayload() != null)
				str = insertPayload(str, envelopeObj.getBody().getPayload());
		} catch (Exception e) {
			logger.error("Unable to add the payload to envelope object. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
			throw new ServiceAdapterException("Unable to add the payload to envelope object.", e);
		}
		
		return str;
	}
	
	/**
	 * Splices the payload over the first marker. For example, "<a><b>REPLACE_TEXT</b></a>" with
	 * payload "<x/>" becomes "<a><b><x/></b></a>". If the marker were absent, indexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException, which format wraps. format calls this
	 * only when the payload is non-null, and in that case the marker was added.
	 */
	private String insertPayload(String envStr, String paylStr) {
		StringBuffer sb = new StringBuffer();
		sb.append(envStr.substring(0, envStr.indexOf(REPLACE_TEXT)));
		sb.append(paylStr);
		sb.append(envStr.substring(envStr.indexOf(REPLACE_TEXT) + REPLACE_TEXT.length()));
		return sb.toString();
	}

}
