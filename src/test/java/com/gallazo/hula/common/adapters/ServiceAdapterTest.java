/*
 * Starts FrameworkServer once for the class, then sends REQUEST through adapters from
 * GenericServiceAdapterFactory, taken either by name (http, jms, ejb) or from Properties naming a
 * protocol, host, port and queues. assertAnswered requires every answer to echo the request's
 * payload and header fields and to name Hula as originator. Other tests check that concurrent
 * first lookups of one name share a single adapter, and that unknown names, unknown protocols,
 * unbound JNDI names, missing replies and null envelopes all end in ServiceAdapterException, with
 * the underlying cause checked where one is expected.
 */
package com.gallazo.hula.common.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallazo.hula.common.adapters.messages.EnvelopeFactory;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.stubs.FrameworkServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jms.JMSException;
import javax.naming.NameNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sending envelopes through the adapters GenericServiceAdapterFactory hands out, to the stand-in
 * framework server.
 */
public class ServiceAdapterTest {

	/**
	 * A SOAP envelope whose header values are the ones assertAnswered looks for: session s-1,
	 * message m-1, correlation corr-9 and service OpenAccount.
	 */
	private static final String REQUEST = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
			+ "<WFContext><messageId>m-1</messageId><sessionId>s-1</sessionId></WFContext><hulaContext>"
			+ "<sessionCorrelationId>corr-9</sessionCorrelationId><service>OpenAccount</service><action>submit</action>"
			+ "</hulaContext></s:Header><s:Body><openAccount><customer>Alice</customer></openAccount></s:Body></s:Envelope>";

	private EnvelopeFactory factory = EnvelopeFactory.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		FrameworkServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		FrameworkServer.stop();
	}

	@Test
	public void namedAdaptersSendEnvelopesAndText() throws Exception {
		for (String name : new String[] { "http", "jms", "ejb" }) {
			// Each named adapter is exercised both ways: once with a parsed envelope, and once
			// with the raw text, whose reply is parsed back before checking.
			IServiceAdapter adapter = GenericServiceAdapterFactory.createServiceAdapter(name);
			assertAnswered(adapter.performRequest(factory.parseEnvelope(REQUEST)));
			assertAnswered(factory.parseEnvelope(adapter.performRequest(REQUEST)));
		}
	}

	@Test
	public void threadsAskingByNameOnFirstUseGetTheSameAdapter() throws Exception {
		// Clears the private static adapterMap by reflection so the lookups below are a first use
		// even when an earlier test already filled it; renaming that field breaks this test.
		Field adapterMap = GenericServiceAdapterFactory.class.getDeclaredField("adapterMap");
		adapterMap.setAccessible(true);
		adapterMap.set(null, null);
		int threads = 8;
		// All eight threads wait at the barrier and then call the factory together, so the first
		// lookups of jms overlap as closely as possible.
		CyclicBarrier start = new CyclicBarrier(threads);
		Callable<IServiceAdapter> lookup = () -> {
			start.await();
			return GenericServiceAdapterFactory.createServiceAdapter("jms");
		};
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		try {
			List<Future<IServiceAdapter>> adapters = pool.invokeAll(Collections.nCopies(threads, lookup));
			for (Future<IServiceAdapter> adapter : adapters) {
				// Passes only if all eight threads got the very same instance, not merely equal
				// adapters.
				assertSame(adapters.get(0).get(), adapter.get());
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void adaptersFromPropertiesReachTheServer() throws Exception {
		for (String protocol : new String[] { "HTTP", "JMS", "EJB" }) {
			Properties config = properties(protocol);
			assertAnswered(GenericServiceAdapterFactory.createServiceAdapter(config).performRequest(factory.parseEnvelope(REQUEST)));
		}
	}

	/**
	 * Builds the configuration the factory reads for a protocol; the failure tests start from it
	 * and override one key at a time.
	 */
	private static Properties properties(String protocol) {
		Properties config = new Properties();
		config.setProperty("protocol", protocol);
		config.setProperty("host", "localhost");
		config.setProperty("port", "7001");
		config.setProperty("requestQueue", "HulaMQRequestQueue");
		config.setProperty("replyQueue", "HulaMQReplyQueue");
		return config;
	}

	/**
	 * The originator is Hula whatever the request says, as getResponseEnvelope also sets it in
	 * EnvelopeMessagesTest.
	 */
	private void assertAnswered(IEnvelope response) {
		assertEquals("<openAccount><customer>Alice</customer></openAccount>", response.getBody().getPayload());
		assertEquals("s-1", response.getHeader().getSessionId());
		assertEquals("m-1", response.getHeader().getMessageId());
		assertEquals("corr-9", response.getHeader().getCorrelationId());
		assertEquals("OpenAccount", response.getHeader().getService());
		assertEquals("Hula", response.getHeader().getOriginatorId());
	}

	@Test
	public void refusesAnUnknownProtocolOrAdapterName() throws Exception {
		// A null cause lets refused accept any cause, since an unknown protocol has no underlying
		// exception to check.
		refused(properties("FTP"), null);
		try {
			GenericServiceAdapterFactory.createServiceAdapter("nobody");
			fail("an unknown adapter was handed out");
		} catch (ServiceAdapterException expected) {
		}
	}

	@Test
	public void failuresOnTheWayEndInServiceAdapterException() throws Exception {
		Properties unboundReply = properties("JMS");
		// The reply queue name is not bound in JNDI, so the lookup fails and its
		// NameNotFoundException must come back as the cause.
		unboundReply.setProperty("replyQueue", "NobodysQueue");
		refused(unboundReply, NameNotFoundException.class);

		// Nobody answers on the reply queue itself.
		Properties noReply = properties("JMS");
		noReply.setProperty("requestQueue", "HulaMQReplyQueue");
		// Keeps the wait for a reply that never comes short before it ends in a JMSException.
		noReply.setProperty("timeout", "200");
		refused(noReply, JMSException.class);

		Properties unboundBean = properties("EJB");
		// A listener bean name that is not bound, so the EJB lookup fails with
		// NameNotFoundException.
		unboundBean.setProperty("listenerJNDI", "hula/ejb/Nobody");
		refused(unboundBean, NameNotFoundException.class);

		for (String name : new String[] { "http", "jms", "ejb" }) {
			try {
				// The cast selects the envelope overload of performRequest; a null envelope must
				// be refused with ServiceAdapterException, not some other exception.
				GenericServiceAdapterFactory.createServiceAdapter(name).performRequest((IEnvelope) null);
				fail(name + " sent a null envelope");
			} catch (ServiceAdapterException expected) {
			}
		}
	}

	private void refused(Properties config, Class<? extends Exception> cause) throws Exception {
		try {
			GenericServiceAdapterFactory.createServiceAdapter(config).performRequest(factory.parseEnvelope(REQUEST));
			fail("the request went through");
		} catch (ServiceAdapterException e) {
			// The message shows the actual cause when the check fails; a null expected cause skips
			// the type check.
			assertTrue(String.valueOf(e.getCause()), cause == null || cause.isInstance(e.getCause()));
		}
	}
}
