/*
 * Turns a WFXML 2.1 envelope string into an envelope object, and keeps the body payload as raw
 * text rather than as DOM. parse splits the message at the body tags into header text, payload and
 * footer. It then builds a smaller envelope, with the body collapsed to an empty element, or kept
 * up to the fault elements when the payload is a fault, and reads that with a SAXReader.
 * buildEnvelope fills the header from the WFContext and hulaContext elements and calls
 * buildFaultList on the same document. Last, parse may copy the root's namespace declarations into
 * the payload's first tag through moveNamespaces, if the service definition found for the header's
 * service, behavior version and action allows it.
 */
package com.gallazo.hula.common.adapters.messages.wfxml21;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.adapters.messages.IEnvelopeParser;
import com.gallazo.hula.common.config.ServiceDefinition;
import com.gallazo.hula.common.config.ServiceDirectory;
import com.gallazo.hula.common.messages.FaultDetail;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Body;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Envelope;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Fault;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Header;
import com.gallazo.hula.common.util.Util;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * <p/>
 * This is the DOM parser for the envelope.
 */
public class WFXML21EnvelopeParser implements IEnvelopeParser {

    private static Logger logger = Logger.getLogger(WFXML21EnvelopeParser.class);

    /**
     * Matched as a suffix, so the body tag is found whatever its namespace prefix; the same text
     * ends both the opening and the closing tag, which is how parse finds both ends.
     */
    private static String TAG = "Body>";
    private static String FAULT_TAG = "Fault>";
    /**
     * Matches a first tag that is exactly <Fault> or <prefix:Fault> with no attributes:
     * <soap:Fault> matches, but <soap:Fault xml:lang="en"> does not, because "Fault>" must follow
     * the prefix directly.
     */
    private static Pattern FAULT_PATTERN = Pattern.compile("^<(.+:)?" + FAULT_TAG + ".*");

    /**
     * This method parses the complete envelope, which is an XML document. The input
     * value is a string. In additional of constructing the message object, it also
     * changes the namespace for the payload.
     *
     * @param message complete envelope in XML document string format
     * @return the IEnvelope object
     * @throws ServiceAdapterException
     */
    public IEnvelope parse(String message) throws ServiceAdapterException {
        // All four stay null when the message has no body tag; the whole message is then parsed
        // unchanged, buildEnvelope gets null header and footer text, and the body payload ends up
        // null.
        Document envelopeDoc = null;
        String envelope = message;
        String payload = null;
        String header = null;
        String footer = null;

        // Employ naive logic to check if the request contains Body.
        int startOfPayloadIdx = message.indexOf(TAG);
        // The last occurrence is taken as the closing body tag, and endOfBodyIdx steps back to the
        // "</" that opens it, so for "...<s:Body><x/></s:Body>" it points at "</s:Body>".
        int endOfPayloadIdx = message.lastIndexOf(TAG);
        int endOfBodyIdx = message.lastIndexOf("</", endOfPayloadIdx);
        // When "Body>" is absent, both indexes are -1, because lastIndexOf from -1 finds nothing,
        // and no splitting happens.
        if (startOfPayloadIdx != -1 && endOfBodyIdx != -1) {
            // Only the closing body tag matched: the opening one carries attributes.
            if (startOfPayloadIdx == endOfPayloadIdx) {
                logger.error("Unable to find the body in WFXML 2.1 type message");
                throw new ServiceAdapterException("Unable to find body in envelope");
            }

            // Extract header and footer
            header = message.substring(0, startOfPayloadIdx + TAG.length());
            // The header text runs through the opening body tag and the footer runs from the
            // closing body tag to the end, so header, untrimmed payload and footer together
            // rebuild the message.
            logger.debug("Request Header - " + header);
            footer = message.substring(endOfBodyIdx);
            logger.debug("Request Footer - " + footer);

            // Extract payload
            payload = message.substring(startOfPayloadIdx + TAG.length(), endOfBodyIdx).trim();

            // Test if it's a Fault
            logger.debug(payload.substring(0, payload.indexOf(">") + 1));
            // Only the payload's first tag, up to its first ">", is tested. An empty payload gives
            // an empty string here, which does not match, so it takes the non-fault branch.
            Matcher matcher = FAULT_PATTERN.matcher(payload.substring(0, payload.indexOf(">") + 1));
            if (matcher.matches()) {

                // The payload is for fault, and leave it in the message
                StringBuffer buffer = new StringBuffer();
                int lastFaultTagIdx = message.lastIndexOf(FAULT_TAG);
                // The fault elements stay in the parsed envelope, where buildFaultList reads them;
                // only the text between the last "Fault>" and the closing body tag is dropped.
                buffer.append(message.substring(0, lastFaultTagIdx + FAULT_TAG.length()));
                buffer.append(message.substring(endOfBodyIdx));
                envelope = buffer.toString();

            } else {

                // The payload is not for fault, collapse the body into an empty element
                StringBuffer buffer = new StringBuffer();
                // Drops the ">" of the opening body tag, appends "/>", then resumes after the
                // closing tag: "<s:Body><x/></s:Body></s:Envelope>" becomes
                // "<s:Body/></s:Envelope>". The payload markup is therefore never parsed as XML in
                // this case.
                buffer.append(message.substring(0, startOfPayloadIdx + TAG.length() - 1));
                buffer.append("/>");
                buffer.append(message.substring(endOfPayloadIdx + TAG.length()));
                envelope = buffer.toString();
            }
        }
        logger.debug("Message without service message = " + envelope);

        // Do not resolve external entities or DTDs
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A rejected feature skips the setFeature calls after it in this block, and parsing
            // then goes ahead with only a warning logged.
            logger.warn("Unable to disable external entity resolution", e);
        }

        try {
            // Any parse failure of the reduced envelope becomes a ServiceAdapterException, with
            // the parser's exception kept as the cause.
            envelopeDoc = reader.read(new StringReader(envelope));
        } catch (DocumentException e) {
            logger.error("Unable to parse the envelope", e);
            throw new ServiceAdapterException("Unable to parse the envelope", e);
        }

        IEnvelope envelopeObj = buildEnvelope(envelopeDoc, header, footer);

        // The body object is always a fresh one, whatever the parsed document held; its payload is
        // set as text at the end.
        envelopeObj.setBody(new WFXML21Body());

        // The payload is null when the message had no body tag, and empty when the body held only
        // whitespace; either one skips the namespace step.
        if (payload != null && payload.length() > 0) {

            // Check invocation parameters in the service definitions
            String moveNamespaceFlag = null;
            ServiceDirectory srvDir = ServiceDirectory.getInstance();
            // The lookup uses the service, behavior version and action just read from hulaContext,
            // so buildEnvelope must run before it.
            ServiceDefinition srv = srvDir.getService(
                    envelopeObj.getHeader().getService(),
                    envelopeObj.getHeader().getBehaviorVersion(),
                    envelopeObj.getHeader().getAction());
            if (srv != null) {
                moveNamespaceFlag = srv.getInvocationParameter("moveNamespace");
            }

            // No definition, or a definition without the moveNamespace parameter, gives null and
            // so moves namespaces. Any other value than "true" in any letter case, such as
            // "false", leaves the payload as it is.
            if ((moveNamespaceFlag == null) || "true".equalsIgnoreCase(moveNamespaceFlag)) {
                // If Namespace cannot be found in the loaded service definitions, or
                // the Namespace is found and flag is set to True, then do the
                // Move Namespace process

                payload = moveNamespaces(envelopeDoc, payload);

            }

        }
        logger.debug("Payload after processing:" + payload);

        // Set the processed payload into body
        envelopeObj.getBody().setPayload(payload);

        return envelopeObj;
    }

    /**
     * Header, Header/WFContext and Header/hulaContext are required, and each missing one raises
     * ServiceAdapterException. Every other field is optional, and elementText leaves it null when
     * the child is absent. The raw header and footer strings pass straight into the envelope.
     */
    private WFXML21Envelope buildEnvelope(Document envelopeDoc, String header, String footer)
            throws ServiceAdapterException {

        // Construct header object

        WFXML21Envelope envelopeObj = new WFXML21Envelope(header, footer);

        WFXML21Header headerObj = new WFXML21Header();
        envelopeObj.setHeader(headerObj);
        Element rootElement = envelopeDoc.getRootElement();
        Element headerElement = rootElement.element("Header");
        if (headerElement == null) {
            logger.error("Unable to find the header in WFXML 2.1 type message");
            throw new ServiceAdapterException("Unable to find header in envelope");
        }
        Element contextElement = headerElement.element("WFContext");
        if (contextElement == null) {
            logger.error("Unable to find the context element in WFXML 2.1 type message");
            throw new ServiceAdapterException("Unable to find context in envelope");
        }
        headerObj.setMessageId(contextElement.elementText("messageId"));
        headerObj.setRefToMessageId(contextElement.elementText("refToMessageId"));
        headerObj.setSessionId(contextElement.elementText("sessionId"));
        headerObj.setActivitySequenceNbr(contextElement.elementText("sessionSequenceNumber"));
        // The value is trimmed before parsing. A value that Util.parseDate rejects is logged and
        // the timestamp stays unset, rather than failing the whole parse.
        String creationTimestamp = contextElement.elementTextTrim("creationTimestamp");
        if (creationTimestamp != null) {
            try {
                headerObj.setCreationTimestamp(Util.parseDate(creationTimestamp));
            } catch (ParseException e) {
                logger.warn("Error in parsing creationTimestamp", e);
            }
        }
        headerObj.setHostName(contextElement.elementText("hostName"));
        headerObj.setInvokerId(contextElement.elementText("invokerId"));
        headerObj.setActivitySourceId(contextElement.elementText("activitySourceId"));
        headerObj.setActivitySourceIdType(contextElement.elementText("activitySourceIdType"));
        headerObj.setSubActivitySourceId(contextElement.elementText("subActivitySourceId"));
        headerObj.setInitiatorId(contextElement.elementText("initiatorId"));
        headerObj.setInitiatorIdType(contextElement.elementText("initiatorIdType"));
        headerObj.setBillingAU(contextElement.elementText("billingAU"));
        headerObj.setOriginatorId(contextElement.elementText("originatorId"));
        headerObj.setOriginatorIdType(contextElement.elementText("originatorIdType"));

        Element addlContextElement = contextElement.element("additionalContext");
        if (addlContextElement != null) {
            // Text-only content is kept as text. Otherwise the child elements are written back to
            // XML one after another, so any text lying between them is not kept.
            if (addlContextElement.isTextOnly()) {
                headerObj.setAdditionalContext(addlContextElement.getText());
            } else {
                Iterator addlContextChildIter = addlContextElement.elementIterator();
                StringBuffer addlContextBuf = new StringBuffer();
                while (addlContextChildIter.hasNext()) {
                    Element el = (Element) addlContextChildIter.next();
                    addlContextBuf.append(el.asXML());
                }
                headerObj.setAdditionalContext(addlContextBuf.toString());
            }
        }

        // Construct hulaContext object
        Element hulaContextElement = headerElement.element("hulaContext");
        if (hulaContextElement == null) {
            logger.error("Unable to find the Hula context element in WFXML 2.1 type message");
            throw new ServiceAdapterException("Unable to find Hula context in envelope");
        }
        headerObj.setPassword(hulaContextElement.elementText("password"));
        headerObj.setCorrelationId(hulaContextElement.elementText("sessionCorrelationId"));
        headerObj.setModality(hulaContextElement.elementText("processingMode"));
        String contextType = hulaContextElement.elementText("contextType");
        // The constant-style and camel-case spellings both map to one camel-case value; any other
        // value, or a missing contextType, falls back to ServiceRequest.
        if ("SERVICE_REQUEST".equals(contextType) || "ServiceRequest".equals(contextType)) {
            headerObj.setContextType("ServiceRequest");
        } else if ("CHECK_STATUS".equals(contextType) || "CheckStatus".equals(contextType)) {
            headerObj.setContextType("CheckStatus");
        } else if ("GET_RESULT".equals(contextType) || "GetResult".equals(contextType)) {
            headerObj.setContextType("GetResult");
        } else {
            headerObj.setContextType("ServiceRequest");
        }

        // elementText on "keyword" only tests that at least one keyword child exists; the loop
        // then adds every keyword child in document order.
        if (hulaContextElement.elementText("keyword") != null) {
            for (Element el : (List<Element>) hulaContextElement.elements("keyword")) {
                headerObj.addKeyword(el.getText());
            }
        }

        headerObj.setService(hulaContextElement.elementText("service"));
        headerObj.setAction(hulaContextElement.elementText("action"));
        String behaviorVersion = hulaContextElement.elementText("behaviorVersion");
        // A non-numeric version such as "v2" is logged and the behavior version is left unset, and
        // that unset value is what the service lookup in parse then receives.
        if (behaviorVersion != null) {
            try {
                headerObj.setBehaviorVersion(Integer.parseInt(behaviorVersion));
            } catch (NumberFormatException e) {
                logger.warn("NumberFormatException in parsing behaviorVersion", e);
            }
        }

        // Construct fault object
        ArrayList faultList = buildFaultList(rootElement);
        // For a non-fault payload the body was collapsed before parsing, so this list is empty.
        envelopeObj.setFaultList(faultList);

        return envelopeObj;
    }

    /**
     * This method copies the namespaces declared on the envelope root into the first
     * tag of the payload when there are more than three of them.
     *
     * @param envelopeDoc   envelope document
     * @param payloadString payload in String format
     * @return payload after reconstructing namespace if necessary
     */
    private String moveNamespaces(Document envelopeDoc, String payloadString) {

        StringBuffer sb = new StringBuffer();
        Element rootElement = envelopeDoc.getRootElement();
        // Only namespaces declared on the root element itself are counted and copied, not those
        // declared on Header or Body.
        List namespaceList = rootElement.declaredNamespaces();

        // In order to keep the namespace in payload, employ String processing
        // instead of DOM manipulation
        if (namespaceList.size() > 3) {
            // With four namespaces declared on the root, "<r:req>" becomes "<r:req xmlns:a="u1"
            // xmlns:b="u2" xmlns:c="u3" xmlns:d="u4">". With three or fewer, the payload is
            // returned untouched.
            int endOfBodyFirstTagIdx = payloadString.indexOf(">");
            // The namespaces go before the "/" of a self-closing first tag.
            if (payloadString.charAt(endOfBodyFirstTagIdx - 1) == '/') {
                endOfBodyFirstTagIdx--;
            }
            sb.append(payloadString.substring(0, endOfBodyFirstTagIdx));
            // Each declaration is appended in the order the root declares it, preceded by one
            // space; asXML writes it as an xmlns attribute.
            for (int i = 0; i < namespaceList.size(); i++) {
                Namespace namespace = (Namespace) namespaceList.get(i);
                sb.append(" ");
                sb.append(namespace.asXML());
            }
            sb.append(payloadString.substring(endOfBodyFirstTagIdx));
            return sb.toString();
        }
        return payloadString;
    }

    /**
     * Reads each Fault child of Body into a WFXML21Fault, whose FaultDetail is attached and added
     * to the list before its fields are filled. A missing Body gives an empty list.
     */
    private ArrayList buildFaultList(Element rootElement) {
        ArrayList faultList = new ArrayList(1);
        Element bodyElement = rootElement.element("Body");
        if (bodyElement == null) {
            return faultList;
        }
        List faultElementList = bodyElement.elements("Fault");
        int len = faultElementList.size();
        for (int i = 0; i < len; i++) {
            WFXML21Fault fault = new WFXML21Fault();
            FaultDetail detail = new FaultDetail();
            fault.setDetail(detail);
            faultList.add(fault);
            Element faultElement = (Element) faultElementList.get(i);
            Element detailElement = faultElement.element("detail");
            // A fault without detail reads as one with an empty detail.
            if (detailElement == null) {
                detailElement = DocumentHelper.createElement("detail");
            }
            // The code is read from inside detail, while faultstring and faultactor are read from
            // the Fault element itself.
            fault.setCode(detailElement.elementText("code"));
            fault.setReasonText(faultElement.elementText("faultstring"));
            fault.setActor(faultElement.elementText("faultactor"));
            fault.getDetail().setSeverity(detailElement.elementText("severity"));
            fault.getDetail().setReferenceId(detailElement.elementText("referenceId"));
            fault.getDetail().setAdviceText(detailElement.elementText("adviceText"));
            fault.getDetail().setTechnicalText(detailElement.elementText("technicalText"));
            fault.getDetail().setExceptionInstanceId(detailElement.elementText("exceptionInstanceId"));
            fault.getDetail().setEmbeddedException(detailElement.elementText("embeddedException"));
            fault.getDetail().setStackTrace(detailElement.elementText("stackTrace"));

            // additionalDetail is handled the way buildEnvelope handles additionalContext:
            // text-only content is kept as text, otherwise the XML of its child elements is joined
            // together.
            Element addlDetailElement = detailElement.element("additionalDetail");
            if (addlDetailElement != null) {
                if (addlDetailElement.isTextOnly()) {
                    fault.getDetail().setAdditionalDetail(addlDetailElement.getText());
                } else {
                    Iterator addlDetailChildIter = addlDetailElement.elementIterator();
                    StringBuffer addlDetailBuf = new StringBuffer();
                    while (addlDetailChildIter.hasNext()) {
                        Element el = (Element) addlDetailChildIter.next();
                        addlDetailBuf.append(el.asXML());
                    }
                    fault.getDetail().setAdditionalDetail(addlDetailBuf.toString());
                }
            }


        }
        return faultList;
    }

}
