package com.gallazo.hula.stubs;

import com.gallazo.hula.common.adapters.messages.EnvelopeFactory;
import com.gallazo.hula.common.messages.IBody;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.core.listener.ejb.FrameworkEJBListener;
import com.gallazo.hula.core.listener.ejb.FrameworkEJBListenerHome;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * STAND-IN for the framework server, which cannot be had here. It answers every request envelope
 * with EnvelopeFactory.getResponseEnvelope(request, a body of the request's version carrying the
 * request's payload), formatted by EnvelopeFactory, on each transport the adapters use, at the
 * addresses clientadapter.xml gives:
 * - HTTP: the JDK's HTTP server at /hulaweb/FrameworkServletListener on the http-adapter's port;
 * - JMS: a listener on the request queue of an embedded ActiveMQ broker (the real one), replying
 * to JMSReplyTo with the request's JMSMessageID as JMSCorrelationID;
 * - EJB: a FrameworkEJBListenerHome bound under the ejb-adapter's JNDI name, whose bean takes and
 * gives serialized copies as a remote bean would.
 * The names are served by the stand-in naming service, StubInitialContextFactory, at the
 * ejb-adapter's url.
 */
public class FrameworkServer {

	private static final String LISTENER_PATH = "/hulaweb/FrameworkServletListener";
	private static EnvelopeFactory factory = EnvelopeFactory.getInstance();
	private static HttpServer http;
	private static BrokerService broker;
	private static QueueConnection connection;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		Element config = new SAXReader().read(FrameworkServer.class.getClassLoader().getResource("clientadapter.xml"))
				.getRootElement();
		Element jms = config.element("jms-adapter");
		Element ejb = config.element("ejb-adapter");

		http = HttpServer.create(new InetSocketAddress("localhost",
				new URL(config.element("http-adapter").elementText("url")).getPort()), 0);
		http.createContext(LISTENER_PATH, exchange -> {
			byte[] answer = answer(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		http.start();

		broker = new BrokerService();
		broker.setBrokerName("hula");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory("vm://hula?create=false");
		Queue requestQueue = new ActiveMQQueue(jms.elementText("request-queue"));
		connection = connectionFactory.createQueueConnection();
		QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer replier = session.createProducer(null);
		session.createReceiver(requestQueue).setMessageListener(message -> {
			try {
				TextMessage reply = session.createTextMessage(answer(((TextMessage) message).getText()));
				reply.setJMSCorrelationID(message.getJMSMessageID());
				replier.send(message.getJMSReplyTo(), reply);
			} catch (JMSException e) {
				e.printStackTrace();
			}
		});
		connection.start();

		StubInitialContextFactory.serve(ejb.elementText("url"));
		StubInitialContextFactory.bind(jms.elementText("queue-connection-factory"), connectionFactory);
		StubInitialContextFactory.bind(jms.elementText("request-queue"), requestQueue);
		StubInitialContextFactory.bind(jms.elementText("reply-queue"), new ActiveMQQueue(jms.elementText("reply-queue")));
		StubInitialContextFactory.bind(ejb.elementText("jndi"), listenerHome());
	}

	public static synchronized void stop() throws Exception {
		if (http == null) {
			return;
		}
		StubInitialContextFactory.clear();
		connection.close();
		broker.stop();
		http.stop(0);
		http = null;
	}

	/**
	 * The answer to a request in text form; text that cannot be answered gets a message saying so.
	 */
	static String answer(String request) {
		try {
			return factory.formatEnvelope(answer(factory.parseEnvelope(request)));
		} catch (Exception e) {
			return "Unable to answer the request: " + e;
		}
	}

	static IEnvelope answer(IEnvelope request) throws Exception {
		IBody body = factory.getBody(request.getWFXMLVersion());
		body.setPayload(request.getBody().getPayload());
		return factory.getResponseEnvelope(request, body);
	}

	private static FrameworkEJBListenerHome listenerHome() {
		// remove() and the other EJBObject methods do nothing.
		FrameworkEJBListener bean = proxy(FrameworkEJBListener.class, (p, method, args) -> {
			if (!"process".equals(method.getName())) {
				return null;
			}
			try {
				return args[0] instanceof String ? answer((String) args[0]) : copy(answer((IEnvelope) copy(args[0])));
			} catch (Exception e) {
				throw new RemoteException("Unable to answer the request", e);
			}
		});
		return proxy(FrameworkEJBListenerHome.class, (p, method, args) -> "create".equals(method.getName()) ? bean : null);
	}

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static Object copy(Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
