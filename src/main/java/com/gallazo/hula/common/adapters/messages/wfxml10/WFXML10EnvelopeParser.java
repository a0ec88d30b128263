package com.gallazo.hula.common.adapters.messages.wfxml10;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.EnvelopeConfig;
import com.gallazo.hula.common.adapters.messages.EnvelopeTagDefinition;
import com.gallazo.hula.common.adapters.messages.IEnvelopeParser;
import com.gallazo.hula.common.messages.FaultDetail;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Body;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Envelope;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Fault;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Header;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * Parses an incoming WFXML 1.0 message into a WFXML10Envelope, separating
 * the request header and footer, the envelope header and the payload of the
 * message.
 */
public class WFXML10EnvelopeParser implements IEnvelopeParser {

	private EnvelopeConfig config;

	private static Logger logger = Logger.getLogger(WFXML10EnvelopeParser.class);
    
	/**
	 * "Body>" matches both "<Body>" and "</Body>". The first match ends the opening tag and the
	 * last match lies inside the closing tag. The opening tag must have no attributes to be found.
	 */
	private static String TAG = "Body>";
	
	private static final String FAULT_TAG =  "<Exception>";	

    /**
     *  Constructor
     */
    public WFXML10EnvelopeParser() {
		config = EnvelopeConfig.getInstance();
    }
    
	/**
	 * Converts a single xml string to a WFXML10Envelope Object.
	 *  
	 * @param inboundMessage Single xml String
	 * @return IEnvelope A WFXML10Envelope Object
	 * @throws ServiceAdapterException 
	 */
	public IEnvelope parse(String inboundMessage) throws ServiceAdapterException {
		Document document = null;
		IEnvelope envObj = null;
		String payload = null;
		String envStr = inboundMessage;
		String reqHeader = null;
		String reqFooter = null;
		
		// Separates the header and footer from the Envelope
		int startOfPayload = inboundMessage.indexOf(TAG);
		// Example: for "<E><Body>X</Body></E>", start is 4 and end is 12. The payload is
		// substring(9, 10) = "X", the header is "<E><Body>" and the footer, taken from end-2, is
		// "</Body></E>".
		int endOfPayload = inboundMessage.lastIndexOf(TAG);
		if(startOfPayload !=-1){
			// Only "</Body>" matched: the opening tag carries attributes.
			if (startOfPayload == endOfPayload) {
				logger.error("Unable to find the body in WFXML 1.0 type message");
				throw new ServiceAdapterException("Unable to find body in envelope");
			}
			reqHeader = inboundMessage.substring(0, startOfPayload+TAG.length());
			logger.debug("Request Header - " + reqHeader);
			reqFooter = inboundMessage.substring(endOfPayload-2);
			logger.debug("Request Footer - " + reqFooter);
		}
		
		// separate the payload which is between the tags "<Body .... </Body>". A self-closing
		// "<Body/>" holds none, and the message is then parsed as it is.
		if (startOfPayload != -1)
			payload = inboundMessage.substring(startOfPayload+TAG.length(), endOfPayload-2).trim();

		// Identifies if the payload has been replaced by a fault
		if (payload != null && !payload.startsWith(FAULT_TAG)){
			StringBuffer temp = new StringBuffer();
			// Collapses the body to "<Body/>", giving "<E><Body/></E>" in the example above. The
			// payload stays a raw string and is never parsed by dom4j.
			temp.append(inboundMessage.substring(0, startOfPayload+TAG.length()-1));
			temp.append("/>");
			temp.append(inboundMessage.substring(endOfPayload+TAG.length()));
			envStr = temp.toString();
		}else{
			// For a fault, the body is parsed as XML so buildFaultList can read the Exception
			// element, and no payload is returned.
			payload = null;
		}

		// external entities and DTDs are not resolved
		SAXReader reader = new SAXReader();
		try {
			// If a feature cannot be set, a warning is logged and parsing continues.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("Unable to disable external entities", e);
		}

		try {
			document = reader.read(new StringReader(envStr));							
		}catch (DocumentException e) {
			logger.error("Unable to parse the envelope", e);
			throw new ServiceAdapterException("Unable to parse the envelope");
		}
		
		envObj = buildEnvelope(document, reqHeader, reqFooter);

		//set IBody to Envelope
		envObj.setBody(new WFXML10Body());
		//build body
		envObj.getBody().setPayload(payload);
		return envObj;
	}	
	
	/**
	 * Converts a dom4j data structure (Document object) into a WFXML10Envelope object
	 * @param document dom4j data structure of the inbound message
	 * @param reqHeader Header string from the request
	 * @param reqFooter Footer string from the request
	 * @return WFXML10Envelope A specialized object designed for the WFXML10 interface
	 * @throws ServiceAdapterException
	 */
	private WFXML10Envelope buildEnvelope(Document document, String reqHeader, String reqFooter)
		throws ServiceAdapterException {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		WFXML10Envelope envObj = new WFXML10Envelope(reqHeader, reqFooter);		

		WFXML10Header hdrObj = new WFXML10Header();
		envObj.setHeader(hdrObj);
		
		Element root = document.getRootElement();

		envObj.setTagName(root.getName());
		
		// The root tag name must be configured, otherwise parsing fails. The configured service is
		// only a default; a non-blank Service header element replaces it.
		EnvelopeTagDefinition etd = config.getEnvelopeTagDefinition(envObj.getTagName());

		if (etd == null) {
			logger.error("Unable to identify the envelope in WFXML 1.0 message");
			throw new ServiceAdapterException("Envelope is unknown");
		} else { //set the service name early.. In case of any error, it can be picked up under the service as error
			hdrObj.setService(etd.getService());
		}
		
		Element headerElement = root.element("Header");
		
		if (headerElement == null) {
			logger.error("Unable to find the header in WFXML 1.0 type message");
			throw new ServiceAdapterException("Unable to find header in envelope");				
		}

		// A missing or non-numeric version leaves the behavior version at its default.
		String version = headerElement.attributeValue("version");
		if(version != null){
			try{
				hdrObj.setBehaviorVersion (Integer.parseInt(version));
			}catch(NumberFormatException ne){
				logger.warn("NumberFormatException in parsing version", ne);
			}
		}
		
		hdrObj.setSessionId(headerElement.elementText("CorrelationId"));
		hdrObj.setOriginatorId(headerElement.elementText("RequestorId"));
		String tempStr = headerElement.elementText("AuthorizationId");
		// Blank AuthorizationId, ChannelCode and AccountingUnit are ignored. CorrelationId,
		// RequestorId and the other plain fields are stored even when empty.
		if((tempStr != null) && !("".equals(tempStr.trim())))			
			hdrObj.setInitiatorId(tempStr);
		hdrObj.setActivitySourceId(headerElement.elementText("CreatorId"));
		hdrObj.setApplicationCode(headerElement.elementText("ApplicationCode"));
		tempStr = headerElement.elementText("ChannelCode");
		if((tempStr != null) && !("".equals(tempStr.trim())))			
			hdrObj.setChannelCode(tempStr);
		hdrObj.setHostName(headerElement.elementText("DeviceId"));
	    tempStr  = headerElement.elementText("AccountingUnit");
		if((tempStr != null) && !("".equals(tempStr.trim())))
			hdrObj.setBillingAU(tempStr);
	    // A 14-digit value without milliseconds gets "000" appended to fit the 17-digit pattern. A
	    // missing, blank or unparseable value becomes the current time.
	    tempStr  = headerElement.elementTextTrim("CreationTimestamp");
		if((tempStr != null) && !("".equals(tempStr.trim())))
		{	try{
				if(tempStr.length()==14)
					tempStr = tempStr + "000"; 				
				hdrObj.setCreationTimestamp(df.parse(tempStr));
			}catch(ParseException pe){
				logger.warn("Error in parsing CreationTimestamp", pe);
				hdrObj.setCreationTimestamp(new Date());
			}
		}
		else
			hdrObj.setCreationTimestamp(new Date());

		hdrObj.setMessageType(headerElement.elementText("MessageType"));
		// The text is not trimmed before parsing. A non-numeric value is logged and the timeout
		// keeps its default.
		tempStr = headerElement.elementText("Timeout");
		if(tempStr != null){
			try{
				hdrObj.setTimeout(Integer.parseInt(tempStr));
			}catch(NumberFormatException e){
				logger.error("NumberFormatException in parsing Timeout",e);
			}
		}
		tempStr = headerElement.elementText("Service");
		if((tempStr != null) && !("".equals(tempStr.trim()))){			
			hdrObj.setService(tempStr);
			// Marks the service as coming from the message, which makes the formatter echo it
			// back.
			hdrObj.setServiceInMessage(true);
		}
		tempStr = headerElement.elementText("Action");
		if((tempStr != null) && !("".equals(tempStr.trim()))){
			hdrObj.setAction(tempStr);
			hdrObj.setActionInMessage(true);
		}
		envObj.setFaultList(buildFaultList(root));
		return envObj;
	}
    
	/**
	 * Builds the list of faults found in the body of the dom4j object.
	 * @param envlElement Root element of the dom4j object constructed from the inbound message
	 * @return ArrayList An ArrayList of IFault objects.
	 */
	private ArrayList buildFaultList(Element envlElement) {
		// Expects a Body element under the root and yields at most one fault. The list is empty,
		// not null, when there is no Exception element.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		ArrayList faultList = new ArrayList(1);

		WFXML10Fault faultObj;
		
		Element bodyElement = envlElement.element("Body");		
		
		Element exception = bodyElement.element("Exception");
		
        if (exception != null) {
        	faultObj = new WFXML10Fault();
			faultObj.setDetail(new FaultDetail());
			faultList.add(faultObj);
			String tempStr = exception.elementTextTrim("CreationTimestamp");
			if(tempStr != null){
				try{
					// Unlike the header timestamp, a 14-digit value is not padded here. On a parse
					// failure the fault timestamp stays unset.
					faultObj.setCreationTimestamp(df.parse(tempStr));
				}catch(ParseException pe){
					logger.warn("Error in parsing CreationTimestamp", pe);
				}
			}
			faultObj.getDetail().setReferenceId(exception.elementText("CorrelationId"));
			faultObj.setCode(exception.elementText("ExceptionId"));
			faultObj.setReasonText(exception.elementText("BusinessMessage"));
			faultObj.setShortMessage(exception.elementText("ShortMessage"));
			faultObj.getDetail().setTechnicalText(exception.elementText("TechnicalMessage"));			
			faultObj.getDetail().setAdviceText(exception.elementText("AdviceMessage"));			
			faultObj.getDetail().setStackTrace(exception.elementText("DebuggingInformation"));			
        }
        
        return faultList;
	}
}
