/*
 * Checks that the EnvelopeFactory singleton maps each of the versions 1.0, 2.0 and 2.1 to its own
 * envelope, header, body and fault classes, refuses any other version with
 * ServiceAdapterException, and copies an envelope by sharing, not duplicating, its header, body
 * and fault list.
 */
package com.gallazo.hula.common.adapters.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallazo.hula.common.adapters.ServiceAdapterException;
import com.gallazo.hula.common.messages.IEnvelope;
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

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;

public class EnvelopeFactoryTest {

	private EnvelopeFactory factory = EnvelopeFactory.getInstance();

	@Test
	public void buildsTheClassesOfEachVersion() throws Exception {
		// Rows line up with versions by index: row i holds the envelope, header, body and fault
		// classes for versions[i].
		Class[][] classes = {
				{ WFXML10Envelope.class, WFXML10Header.class, WFXML10Body.class, WFXML10Fault.class },
				{ WFXML20Envelope.class, WFXML20Header.class, WFXML20Body.class, WFXML20Fault.class },
				{ WFXML21Envelope.class, WFXML21Header.class, WFXML21Body.class, WFXML21Fault.class } };
		String[] versions = { "1.0", "2.0", "2.1" };
		for (int i = 0; i < versions.length; i++) {
			IEnvelope envelope = factory.getEnvelope(versions[i]);
			assertSame(classes[i][0], envelope.getClass());
			assertEquals(versions[i], envelope.getWFXMLVersion());
			assertSame(classes[i][1], factory.getHeader(versions[i]).getClass());
			// A fresh header starts with an empty keyword list, not null.
			assertTrue(factory.getHeader(versions[i]).getKeywords().isEmpty());
			assertSame(classes[i][2], factory.getBody(versions[i]).getClass());
			assertSame(classes[i][3], factory.getFault(versions[i]).getClass());
		}
	}

	@Test
	public void refusesAnUnknownVersion() {
		refused(() -> factory.getEnvelope("3.0"));
		// The cast selects the String overload; a null version must be refused like an unknown
		// one.
		refused(() -> factory.getEnvelope((String) null));
		refused(() -> factory.getHeader("3.0"));
		refused(() -> factory.getBody("3.0"));
		refused(() -> factory.getFault("3.0"));
	}

	private void refused(Callable<?> call) {
		try {
			call.call();
			fail("an unknown version was accepted");
		} catch (Exception e) {
			// Any other exception type, a NullPointerException included, fails the test.
			assertTrue(e instanceof ServiceAdapterException);
		}
	}

	@Test
	public void copiesAnEnvelope() throws Exception {
		for (String version : new String[] { "1.0", "2.0", "2.1" }) {
			IEnvelope envelope = factory.getEnvelope(version);
			envelope.setHeader(factory.getHeader(version));
			envelope.setBody(factory.getBody(version));
			envelope.setTagName("Message");
			envelope.setFaultList(new ArrayList());

			// The copy keeps the class and the tag name, and shares the header, body and fault
			// list instances, so a change made through the copy shows in the original.
			IEnvelope copy = factory.getEnvelope(envelope);
			assertSame(envelope.getClass(), copy.getClass());
			assertSame(envelope.getHeader(), copy.getHeader());
			assertSame(envelope.getBody(), copy.getBody());
			assertEquals("Message", copy.getTagName());
			assertSame(envelope.getFaultList(), copy.getFaultList());
		}
	}
}
