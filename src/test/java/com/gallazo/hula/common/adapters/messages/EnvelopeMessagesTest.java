/*
 * Runs one sample message of each version through the EnvelopeFactory singleton: determineVersion
 * picks the version from the root element, parseEnvelope builds that version's header, body and
 * fault list, formatEnvelope writes it back, and getResponseEnvelope builds an answer from a
 * request. The checks pin down how each version's element names map onto the shared header
 * properties, that a format-then-parse round trip keeps every readable header property, which
 * faults each version reads and writes, and which malformed messages end in
 * ServiceAdapterException.
 */
package com.gallazo.hula.common.adapters.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.messages.IFault;
import com.gallazo.hula.common.messages.IHeader;
import com.gallazo.hula.common.messages.wfxml10.WFXML10Header;
import com.gallazo.hula.common.messages.wfxml20.WFXML20Header;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Fault;
import com.gallazo.hula.common.messages.wfxml21.WFXML21Header;
import com.gallazo.hula.common.util.Util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Parsing, formatting and answering envelopes of each version through EnvelopeFactory.
 */
public class EnvelopeMessagesTest {

	/**
	 * The 1.0 sample carries no service element, and its names differ from the shared properties:
	 * CorrelationId becomes sessionId, AuthorizationId initiatorId, AccountingUnit billingAU, and
	 * the version attribute on Header becomes behaviorVersion 2.
	 */
	static final String WFXML10 = "<WFXMLMessage><Header version=\"2\"><CorrelationId>txn-1</CorrelationId>"
			+ "<RequestorId>portal</RequestorId><AuthorizationId>alice</AuthorizationId><CreatorId>teller-7</CreatorId>"
			+ "<ApplicationCode>APP</ApplicationCode><ChannelCode>WEB</ChannelCode><DeviceId>host-1</DeviceId>"
			+ "<AccountingUnit>AU9</AccountingUnit><CreationTimestamp>20261217101530123</CreationTimestamp>"
			+ "<MessageType>REQ</MessageType><Timeout>30</Timeout><Action>open</Action></Header>"
			+ "<Body><openAccount><customer>Alice</customer></openAccount></Body></WFXMLMessage>";

	/**
	 * The 2.0 sample: requestId becomes messageId, activitySequenceId activitySequenceNbr,
	 * function action and masterSessionId correlationId, while service, password and
	 * masterSessionId sit outside RequestHeader. The newline before RequestBody lets
	 * readsAWFXML20MessageWithoutBody cut the body off at the first newline.
	 */
	static final String WFXML20 = "<HulaMessage><RequestHeader><sessionId>s-1</sessionId>"
			+ "<activitySequenceId>3</activitySequenceId><requestId>m-1</requestId><requestSequenceId>7</requestSequenceId>"
			+ "<creationTimestamp>2026-12-17T10:15:30.123+01:00</creationTimestamp><invokerId>teller-7</invokerId>"
			+ "<invokerIdType>STAFF</invokerIdType><activitySourceId>branch</activitySourceId>"
			+ "<activitySourceIdType>SITE</activitySourceIdType><subActivitySourceId>desk-2</subActivitySourceId>"
			+ "<hostName>host-1</hostName><locationId>L1</locationId><locationIdType>CITY</locationIdType>"
			+ "<billingAU>AU9</billingAU><originatorId>portal</originatorId><originatorIdType>APP</originatorIdType>"
			+ "<initiatorId>alice</initiatorId><initiatorIdType>USER</initiatorIdType><instanceIdType>CASE</instanceIdType>"
			+ "<instanceId>i-1</instanceId></RequestHeader><service>OpenAccount</service><function>submit</function>"
			+ "<modality>SYNC</modality><contextType>ServiceRequest</contextType><password>pw</password>"
			+ "<masterSessionId>corr-9</masterSessionId>\n<RequestBody><openAccount><customer>Alice</customer></openAccount>"
			+ "</RequestBody>\n</HulaMessage>";

	/**
	 * The 2.1 sample, a SOAP envelope behind an XML declaration: sessionSequenceNumber becomes
	 * activitySequenceNbr, sessionCorrelationId correlationId and processingMode modality. The
	 * newlines around the payload are not kept, since every test expects the payload to equal
	 * PAYLOAD exactly.
	 */
	static final String WFXML21 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><WFContext>"
			+ "<messageId>m-1</messageId><refToMessageId>m-0</refToMessageId><sessionId>s-1</sessionId>"
			+ "<sessionSequenceNumber>3</sessionSequenceNumber><creationTimestamp>2026-12-17T10:15:30.123+01:00</creationTimestamp>"
			+ "<hostName>host-1</hostName><invokerId>teller-7</invokerId><activitySourceId>branch</activitySourceId>"
			+ "<activitySourceIdType>SITE</activitySourceIdType><subActivitySourceId>desk-2</subActivitySourceId>"
			+ "<initiatorId>alice</initiatorId><initiatorIdType>USER</initiatorIdType><billingAU>AU9</billingAU>"
			+ "<originatorId>portal</originatorId><originatorIdType>APP</originatorIdType>"
			+ "<additionalContext><channel>web</channel><tier>gold</tier></additionalContext></WFContext>"
			+ "<hulaContext><password>pw</password><sessionCorrelationId>corr-9</sessionCorrelationId>"
			+ "<processingMode>SYNC</processingMode><contextType>SERVICE_REQUEST</contextType><keyword>urgent</keyword>"
			+ "<keyword>vip</keyword><service>OpenAccount</service><action>submit</action><behaviorVersion>1</behaviorVersion>"
			+ "</hulaContext></s:Header>\n<s:Body>\n<openAccount><customer>Alice</customer></openAccount>\n</s:Body></s:Envelope>";

	/**
	 * The body content of all three samples, with no whitespace around it.
	 */
	static final String PAYLOAD = "<openAccount><customer>Alice</customer></openAccount>";

	private EnvelopeFactory factory = EnvelopeFactory.getInstance();

	@Test
	public void parsesAWFXML10Message() throws Exception {
		IEnvelope envelope = factory.parseEnvelope(WFXML10);
		WFXML10Header header = (WFXML10Header) envelope.getHeader();
		assertEquals("1.0", envelope.getWFXMLVersion());
		assertEquals("WFXMLMessage", envelope.getTagName());
		assertEquals(PAYLOAD, envelope.getBody().getPayload());
		assertEquals(2, header.getBehaviorVersion());
		assertEquals("txn-1", header.getSessionId());
		assertEquals("alice", header.getInitiatorId());
		assertEquals("AU9", header.getBillingAU());
		// The 1.0 timestamp is compact and carries no zone, so it is compared with the same text
		// parsed in the default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmssSSS").parse("20261217101530123"), header.getCreationTimestamp());
		assertEquals(30, header.getTimeout());
		// The service comes from envelope.xml, the action from the message.
		assertEquals("WFXMLService", header.getService());
		assertEquals("open", header.getAction());
		assertTrue(header.isActionInMessage() && !header.isServiceInMessage());
	}

	@Test
	public void parsesAWFXML20Message() throws Exception {
		IEnvelope envelope = factory.parseEnvelope(WFXML20);
		WFXML20Header header = (WFXML20Header) envelope.getHeader();
		assertEquals("2.0", envelope.getWFXMLVersion());
		assertEquals("HulaMessage", envelope.getTagName());
		assertEquals("RequestHeader", header.getTagName());
		assertEquals("RequestBody", envelope.getBody().getTagName());
		assertEquals(PAYLOAD, envelope.getBody().getPayload());
		assertEquals("m-1", header.getMessageId());
		// The sequence number stays the text 3, not a number.
		assertEquals("3", header.getActivitySequenceNbr());
		// 10:15:30.123 at +01:00 is the same instant as 09:15:30.123 UTC, so the comparison is by
		// instant, not by wall-clock text.
		assertEquals(Util.parseDate("2026-12-17T09:15:30.123Z"), header.getCreationTimestamp());
		assertEquals("i-1", header.getInstanceId());
		assertEquals("submit", header.getAction());
		assertEquals("corr-9", header.getCorrelationId());
		assertEquals("pw", header.getPassword());
		assertTrue(envelope.getFaultList().isEmpty());
	}

	@Test
	public void parsesAWFXML21Message() throws Exception {
		IEnvelope envelope = factory.parseEnvelope(WFXML21);
		WFXML21Header header = (WFXML21Header) envelope.getHeader();
		assertEquals("2.1", envelope.getWFXMLVersion());
		assertEquals(PAYLOAD, envelope.getBody().getPayload());
		assertEquals("m-1", header.getMessageId());
		assertEquals("m-0", header.getRefToMessageId());
		assertEquals("3", header.getActivitySequenceNbr());
		assertEquals(Util.parseDate("2026-12-17T09:15:30.123Z"), header.getCreationTimestamp());
		assertEquals("<channel>web</channel><tier>gold</tier>", header.getAdditionalContext());
		assertEquals("corr-9", header.getCorrelationId());
		assertEquals("SYNC", header.getModality());
		// The message says SERVICE_REQUEST, yet the header holds ServiceRequest.
		assertEquals("ServiceRequest", header.getContextType());
		assertEquals(Arrays.asList("urgent", "vip"), header.getKeywords());
		assertEquals(1, header.getBehaviorVersion());
		assertTrue(envelope.getFaultList().isEmpty());
	}

	@Test
	public void formattedEnvelopesParseBackTheSame() throws Exception {
		for (String message : new String[] { WFXML10, WFXML20, WFXML21 }) {
			IEnvelope envelope = factory.parseEnvelope(message);
			// Formats the parsed envelope and parses the text again, then compares every readable
			// header property, the tag names and the payload.
			IEnvelope again = factory.parseEnvelope(factory.formatEnvelope(envelope));
			assertEquals(envelope.getWFXMLVersion(), again.getWFXMLVersion());
			assertEquals(envelope.getTagName(), again.getTagName());
			assertEquals(properties(envelope.getHeader()), properties(again.getHeader()));
			assertEquals(envelope.getBody().getTagName(), again.getBody().getTagName());
			assertEquals(PAYLOAD, again.getBody().getPayload());
		}
	}

	/**
	 * Every readable property of a header, by name.
	 */
	private static Map<String, Object> properties(IHeader header) throws Exception {
		// A TreeMap sorts by property name, so two maps compare equal whatever order introspection
		// returns; the class property is included, so the header classes must match too.
		Map<String, Object> values = new TreeMap<>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(header.getClass()).getPropertyDescriptors()) {
			if (property.getReadMethod() != null) {
				values.put(property.getName(), property.getReadMethod().invoke(header));
			}
		}
		return values;
	}

	@Test
	public void determinesTheVersionFromEnvelopeXml() throws Exception {
		assertEquals("1.0", factory.determineVersion(WFXML10));
		assertEquals("2.0", factory.determineVersion(WFXML20));
		assertEquals("2.1", factory.determineVersion(WFXML21));
		// The version follows the root element's local name, whatever its prefix and whatever
		// declaration, newlines or attributes come before or with it.
		assertEquals("2.0", factory.determineVersion("<?xml version=\"1.0\"?>\n<h:HulaMessage\n xmlns:h=\"urn:h\">"));
		assertEquals("1.0", factory.determineVersion("\n\n<WFXMLMessage>\n<Header/>"));
		// A root that is neither 1.0 nor 2.0 falls back to 2.1.
		assertEquals("2.1", factory.determineVersion("<Unknown><Body/></Unknown>"));
	}

	@Test
	public void answersARequestOfEachVersion() throws Exception {
		for (String message : new String[] { WFXML10, WFXML20, WFXML21 }) {
			IEnvelope request = factory.parseEnvelope(message);
			Date before = new Date();
			// The response gets a fresh empty body of the request's version.
			IEnvelope response = factory.getResponseEnvelope(request, factory.getBody(request.getWFXMLVersion()));
			IHeader req = request.getHeader();
			IHeader res = response.getHeader();
			assertEquals(request.getWFXMLVersion(), response.getWFXMLVersion());
			assertEquals(request.getTagName(), response.getTagName());
			assertEquals(req.getService(), res.getService());
			assertEquals(req.getAction(), res.getAction());
			assertEquals(req.getSessionId(), res.getSessionId());
			assertEquals(req.getMessageId(), res.getMessageId());
			assertEquals(req.getCorrelationId(), res.getCorrelationId());
			assertEquals(req.getInitiatorId(), res.getInitiatorId());
			assertEquals(req.getBehaviorVersion(), res.getBehaviorVersion());
			assertEquals(req.getKeywords(), res.getKeywords());
			assertEquals("Hula", res.getOriginatorId());
			// The timestamp is set when the response is built, not copied from the request, so it
			// cannot be earlier than before.
			assertTrue(!res.getCreationTimestamp().before(before));
			// The host name is the local machine's, not the request's host-1.
			assertEquals(InetAddress.getLocalHost().getHostName(), res.getHostName());
		}
		// Beyond the shared fields, each version's own header fields must also be carried over
		// into the response.
		WFXML10Header header10 = (WFXML10Header) answer(WFXML10).getHeader();
		assertEquals("REQ", header10.getMessageType());
		assertEquals("WEB", header10.getChannelCode());
		assertEquals(30, header10.getTimeout());
		IEnvelope response20 = answer(WFXML20);
		assertEquals("RequestHeader", response20.getHeader().getTagName());
		assertEquals("RequestBody", response20.getBody().getTagName());
		assertEquals("7", ((WFXML20Header) response20.getHeader()).getRequestSequenceId());
		assertEquals("SITE", ((WFXML20Header) response20.getHeader()).getActivitySourceIdType());
		WFXML21Header header21 = (WFXML21Header) answer(WFXML21).getHeader();
		assertEquals("m-0", header21.getRefToMessageId());
		assertEquals("<channel>web</channel><tier>gold</tier>", header21.getAdditionalContext());
		assertEquals("USER", header21.getInitiatorIdType());
	}

	@Test
	public void answersAWFXML10RequestWhoseTagIsNotConfigured() throws Exception {
		IEnvelope request = factory.getEnvelope("1.0");
		request.setHeader(factory.getHeader("1.0"));
		request.setBody(factory.getBody("1.0"));
		// OtherMessage is not a configured 1.0 root, yet building a response from it still works,
		// unlike parsing, which refuses such a root.
		request.setTagName("OtherMessage");
		request.getHeader().setSessionId("txn-1");
		assertEquals("txn-1", factory.getResponseEnvelope(request, factory.getBody("1.0")).getHeader().getSessionId());
	}

	private IEnvelope answer(String message) throws ServiceAdapterException {
		IEnvelope request = factory.parseEnvelope(message);
		return factory.getResponseEnvelope(request, factory.getBody(request.getWFXMLVersion()));
	}

	@Test
	public void readsTheFaultsOfAWFXML10Message() throws Exception {
		// A 1.0 fault is an Exception element inside Body: ExceptionId becomes the code,
		// BusinessMessage the reason and TechnicalMessage the technical text of the detail.
		IEnvelope envelope = factory.parseEnvelope("<WFXMLMessage><Header><CorrelationId>txn-1</CorrelationId></Header>"
				+ "<Body><Exception><ExceptionId>E42</ExceptionId><BusinessMessage>Account closed</BusinessMessage>"
				+ "<TechnicalMessage>row locked</TechnicalMessage></Exception></Body></WFXMLMessage>");
		// When the body holds only the Exception, the payload is null rather than the Exception
		// text.
		assertNull(envelope.getBody().getPayload());
		assertEquals(1, envelope.getFaultList().size());
		IFault fault = (IFault) envelope.getFaultList().get(0);
		assertEquals("E42", fault.getCode());
		assertEquals("Account closed", fault.getReasonText());
		assertEquals("row locked", fault.getDetail().getTechnicalText());
	}

	@Test
	public void writesAWFXML10FaultPayloadAndReadsAnEmptyBody() throws Exception {
		IEnvelope envelope = factory.parseEnvelope(WFXML10);
		String exception = "<Exception><ExceptionId>E42</ExceptionId></Exception>";
		envelope.getBody().setPayload(exception);
		// With a fault listed, the payload text is written unchanged inside Body, and parsing that
		// text back yields the fault E42.
		envelope.getFaultList().add(factory.getFault("1.0"));
		String message = factory.formatEnvelope(envelope);
		assertTrue(message, message.contains("<Body>" + exception + "</Body>"));
		assertEquals("E42", ((IFault) factory.parseEnvelope(message).getFaultList().get(0)).getCode());

		// With no payload and no faults the body is written empty; parsing it back keeps the
		// header and gives a null payload.
		envelope.getBody().setPayload(null);
		envelope.getFaultList().clear();
		IEnvelope empty = factory.parseEnvelope(factory.formatEnvelope(envelope));
		assertEquals("txn-1", empty.getHeader().getSessionId());
		assertNull(empty.getBody().getPayload());
	}

	@Test
	public void refusesABodyTagWithAttributes() {
		// An attribute on the body tag makes both the 1.0 and the 2.1 parser refuse the whole
		// message.
		for (String message : new String[] { WFXML10.replace("<Body>", "<Body id=\"1\">"),
				WFXML21.replace("<s:Body>", "<s:Body id=\"1\">") }) {
			try {
				factory.parseEnvelope(message);
				fail("read " + message);
			} catch (ServiceAdapterException expected) {
			}
		}
	}

	@Test
	public void readsAndWritesTheFaultsOfAWFXML21Message() throws Exception {
		// Two SOAP faults: faultstring becomes the reason, faultactor the actor, and detail
		// supplies code, severity and additionalDetail, the last kept as raw inner XML; the second
		// fault has only a reason and a code.
		String faults = "<s:Fault><faultstring>Account closed</faultstring><faultactor>core</faultactor><detail>"
				+ "<code>E42</code><severity>ERROR</severity><additionalDetail><account>7</account></additionalDetail>"
				+ "</detail></s:Fault><s:Fault><faultstring>Retry later</faultstring><detail><code>E7</code></detail></s:Fault>";
		// Adding 8, the length of <s:Body>, cuts just after the opening tag, so the faults take
		// the payload's place.
		String message = WFXML21.substring(0, WFXML21.indexOf("<s:Body>") + 8) + faults + "</s:Body></s:Envelope>";
		IEnvelope envelope = factory.parseEnvelope(message);
		// Checks both the parsed envelope and the one formatted and parsed again, so writing
		// faults keeps them as well.
		for (IEnvelope parsed : new IEnvelope[] { envelope, factory.parseEnvelope(factory.formatEnvelope(envelope)) }) {
			assertEquals(2, parsed.getFaultList().size());
			WFXML21Fault first = (WFXML21Fault) parsed.getFaultList().get(0);
			assertEquals("E42", first.getCode());
			assertEquals("Account closed", first.getReasonText());
			assertEquals("core", first.getActor());
			assertEquals("ERROR", first.getDetail().getSeverity());
			assertEquals("<account>7</account>", first.getDetail().getAdditionalDetail());
			assertEquals("E7", ((IFault) parsed.getFaultList().get(1)).getCode());
		}
	}

	@Test
	public void readsAWFXML21FaultWithoutDetail() throws Exception {
		String message = WFXML21.substring(0, WFXML21.indexOf("<s:Body>") + 8)
				+ "<s:Fault><faultstring>Account closed</faultstring></s:Fault></s:Body></s:Envelope>";
		IFault fault = (IFault) factory.parseEnvelope(message).getFaultList().get(0);
		assertEquals("Account closed", fault.getReasonText());
		// Without a detail element the code stays null.
		assertNull(fault.getCode());
	}

	@Test
	public void refusesAWFXML10MessageWhoseRootIsNotConfigured() {
		try {
			// Takes the 1.0 parser directly, since determineVersion would send an unknown root to
			// 2.1; with the root not configured, the 1.0 parser refuses the message.
			EnvelopeParserFactory.getInstance().getParser("1.0").parse(WFXML10.replace("WFXMLMessage", "OtherMessage"));
			fail("an unconfigured root was accepted");
		} catch (ServiceAdapterException expected) {
		}
	}

	@Test
	public void readsAWFXML20MessageWithoutBody() throws Exception {
		// A missing body and an empty self-closing RequestBody both give a null payload.
		for (String body : new String[] { "", "<RequestBody/>" }) {
			IEnvelope headerOnly = factory.parseEnvelope("<HulaMessage><RequestHeader><sessionId>s-1</sessionId></RequestHeader>"
					+ body + "</HulaMessage>");
			assertEquals("s-1", headerOnly.getHeader().getSessionId());
			assertNull(headerOnly.getBody().getPayload());
		}
		// Cutting at the first newline keeps everything up to masterSessionId, so the correlation
		// id is still read while the body is gone.
		IEnvelope noBody = factory.parseEnvelope(WFXML20.substring(0, WFXML20.indexOf("\n")) + "</HulaMessage>");
		assertEquals("corr-9", noBody.getHeader().getCorrelationId());
		assertNull(noBody.getBody().getPayload());
	}

	@Test
	public void refusesAWFXML20MessageThatDoesNotParseOrHasNoHeader() {
		// Both unfinished XML and a root without RequestHeader are refused.
		for (String message : new String[] { "<HulaMessage><RequestHeader>", "<HulaMessage></HulaMessage>" }) {
			try {
				factory.parseEnvelope(message);
				fail("accepted " + message);
			} catch (ServiceAdapterException expected) {
			}
		}
	}

	@Test
	public void movesTheRootNamespacesIntoAWFXML21PayloadUnlessTheServiceTurnsItOff() throws Exception {
		// Adds three namespace declarations to the root; the parsed payload's root element must
		// then start with them, followed by the envelope's own s declaration.
		String message = WFXML21.replace("<s:Envelope ", "<s:Envelope xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" xmlns:c=\"urn:c\" ");
		String payload = factory.parseEnvelope(message).getBody().getPayload();
		assertTrue(payload, payload.startsWith("<openAccount xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" xmlns:c=\"urn:c\" xmlns:s="));
		// Without extra declarations on the root, the payload stays exactly PAYLOAD.
		assertEquals(PAYLOAD, factory.parseEnvelope(WFXML21).getBody().getPayload());

		// A self-closing payload element gets the declarations and stays self-closing.
		String selfClosing = factory.parseEnvelope(message.replace(PAYLOAD, "<ping/>")).getBody().getPayload();
		assertTrue(selfClosing, selfClosing.startsWith("<ping xmlns:a=\"urn:a\"") && selfClosing.endsWith("/>"));

		// With service AccountInquiry and action inquire, the same extra declarations are not
		// moved and the payload stays PAYLOAD.
		String turnedOff = message.replace("<service>OpenAccount</service><action>submit</action>",
				"<service>AccountInquiry</service><action>inquire</action>");
		assertEquals(PAYLOAD, factory.parseEnvelope(turnedOff).getBody().getPayload());
	}
}
