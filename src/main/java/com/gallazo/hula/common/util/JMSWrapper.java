package com.gallazo.hula.common.util;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Request and reply over JMS queues found through JNDI.
 */
public class JMSWrapper {

	private static Logger logger = Logger.getLogger(JMSWrapper.class);
	private String url;
	private String queueConnectionFactory;

	/**
	 * @param url the JNDI provider url; when null, the default naming context is used
	 * @param queueConnectionFactory the JNDI name of the queue connection factory
	 */
	public JMSWrapper(String url, String queueConnectionFactory) {
		this.url = url;
		this.queueConnectionFactory = queueConnectionFactory;
	}

	/**
	 * Sends the message to the request queue and waits for the reply correlated to it.
	 *
	 * @param timeout how long to wait for the reply, in milliseconds
	 * @param replyQueue JNDI name of the queue the reply comes back on
	 * @param requestQueue JNDI name of the queue the request goes to
	 * @param message the request text
	 * @return the text of the reply
	 * @throws JMSException when sending fails or no reply comes in time
	 * @throws NamingException when a name cannot be looked up
	 */
	public String sendWithReply(long timeout, String replyQueue, String requestQueue, String message)
			throws JMSException, NamingException {
		Properties env = new Properties();
		if (url != null) {
			env.put(Context.PROVIDER_URL, url);
		}
		Context ctx = new InitialContext(env);
		QueueConnection connection = null;

		try {
			QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup(queueConnectionFactory);
			Queue request = (Queue) ctx.lookup(requestQueue);
			Queue reply = (Queue) ctx.lookup(replyQueue);

			connection = factory.createQueueConnection();
			connection.start();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

			TextMessage requestMessage = session.createTextMessage(message);
			requestMessage.setJMSReplyTo(reply);
			session.createSender(request).send(requestMessage);

			// The reply carries the request's message id as its correlation id.
			String selector = "JMSCorrelationID = '" + requestMessage.getJMSMessageID() + "'";
			TextMessage replyMessage = (TextMessage) session.createReceiver(reply, selector).receive(timeout);
			if (replyMessage == null) {
				throw new JMSException("No reply within " + timeout + " ms on " + replyQueue);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Reply to " + requestMessage.getJMSMessageID() + ": " + replyMessage.getText());
			}
			return replyMessage.getText();
		}
		finally {
			if (connection != null) {
				connection.close();
			}
			ctx.close();
		}
	}
}
