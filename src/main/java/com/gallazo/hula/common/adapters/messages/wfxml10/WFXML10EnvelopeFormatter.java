package com.gallazo.hula.common.adapters.messages.wfxml10;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.IEnvelopeFormatter;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Header;

import java.io.StringWriter;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Formats the outbound envelope of WFXML 1.0 type message
 *  
 */
public class WFXML10EnvelopeFormatter implements IEnvelopeFormatter  {
	
	private static Logger logger = Logger.getLogger(WFXML10EnvelopeFormatter.class);
	
	/**
	 * Placeholder written into the body before serialization. The payload is spliced in afterwards
	 * as raw text, so the XML writer never escapes its markup.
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
	 *            sent to the requester.
	 * @throws ServiceAdapterException 
	 */
	public String format(IEnvelope envelopeObj) 
		throws ServiceAdapterException {
		
		// Timestamps are written as 17 digits: year, month, day, hour, minute, second and
		// millisecond. This matches the pattern the parser reads.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String str;
		WFXML10Header hdrObj = (WFXML10Header)envelopeObj.getHeader();
		
		Document document = DocumentHelper.createDocument();
			
		Element root = document.addElement(envelopeObj.getTagName());		
		Element headerElement = root.addElement("Header");
		headerElement.addAttribute("version", Integer.toString(hdrObj.getBehaviorVersion()));
		if(hdrObj.getSessionId()!=null)
			headerElement.addElement("CorrelationId").addText(hdrObj.getSessionId());
		if(hdrObj.getOriginatorId() != null)
			headerElement.addElement("RequestorId").addText(hdrObj.getOriginatorId());
		if(hdrObj.getInitiatorId() != null)
			headerElement.addElement("AuthorizationId").addText(hdrObj.getInitiatorId());
		if(hdrObj.getActivitySourceId() != null)
			headerElement.addElement("CreatorId").addText(hdrObj.getActivitySourceId());
		if(hdrObj.getApplicationCode() != null)
			headerElement.addElement("ApplicationCode").addText(hdrObj.getApplicationCode());
		if(hdrObj.getChannelCode() != null)
			headerElement.addElement("ChannelCode").addText(hdrObj.getChannelCode());
		if(hdrObj.getHostName()!=null)
			headerElement.addElement("DeviceId").addText(hdrObj.getHostName());
		if(hdrObj.getBillingAU() != null)
			headerElement.addElement("AccountingUnit").addText(hdrObj.getBillingAU());
		if(hdrObj.getCreationTimestamp()!= null)
   			headerElement.addElement("CreationTimestamp").addText(df.format(hdrObj.getCreationTimestamp()));
		if(hdrObj.getMessageType() != null)
			headerElement.addElement("MessageType").addText(hdrObj.getMessageType());
		// A timeout of 0 counts as unset, so the element is omitted.
		if(hdrObj.getTimeout() != 0)
			headerElement.addElement("Timeout").addText(Integer.toString(hdrObj.getTimeout()));		
		// Service and Action are echoed only when the parser found them in the inbound header. A
		// service that came only from the envelope config is not written back.
		if(hdrObj.getService() != null && hdrObj.isServiceInMessage())
			headerElement.addElement("Service").addText(hdrObj.getService());
		if(hdrObj.getAction() != null && hdrObj.isActionInMessage())
			headerElement.addElement("Action").addText(hdrObj.getAction());

		
		
		Element bodyElement= root.addElement("Body");
		//Insert business data in the <Body>
		try {			
			// The marker is added only for a non-null payload. Otherwise Body is serialized empty.
			if (envelopeObj.getBody().getPayload() != null)
				bodyElement.addText(REPLACE_TEXT); //will substitute this text with the payload
		} catch (Exception e) {
			logger.error("Unable to read payload. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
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
			logger.error("Unable to convert envelope to string. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
			throw new ServiceAdapterException("Unable to convert envelope to string", e);
		}
				
		try {
			// With a non-empty fault list and no payload, the serialized string is returned as is. A
			// payload is always inserted, since a 1.0 fault travels in it as an Exception element.
			if(envelopeObj.getFaultList() != null && envelopeObj.getFaultList().size() > 0 && envelopeObj.getBody().getPayload() == null)
				return str;				
			else if (envelopeObj.getBody().getPayload() != null)
				str = insertPayload(str, envelopeObj.getBody().getPayload());
		} catch (Exception e) {
			logger.error("Unable to add the payload to envelope object. TXNID: " + envelopeObj.getHeader().getSessionId(), e);
			throw new ServiceAdapterException("Unable to add the payload to envelope object", e);			
		}
		
		return str;	
	}
	
	/**
	 * inserts the payload into the envelope
	 * 
	 * @param envStr
	 * @param paylStr
	 * @return String a single xml string with the payload in place of the REPLACE_TEXT marker
	 */
	private String insertPayload(String envStr, String paylStr) {
		// Splices the payload over the first occurrence of the marker. The marker must be present;
		// the caller only calls this when a payload exists, which is the same condition under
		// which the marker was added.
		StringBuffer sb = new StringBuffer();
		sb.append(envStr.substring(0, envStr.indexOf(REPLACE_TEXT)));
		sb.append(paylStr);
		sb.append(envStr.substring(envStr.indexOf(REPLACE_TEXT) + REPLACE_TEXT.length()));
		return sb.toString();
	}
	
}
