/*
 * Extends the base URL with JMS names (connection factory, request queue and reply queue) and a
 * reply timeout. These are read from XML elements or from Properties.
 */
package com.gallazo.hula.common.adapters;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 *
 * JMS adapter configration class
 */
public class JMSAdapterConfig extends AdapterConfig {

	private static Logger logger = Logger.getLogger(JMSAdapterConfig.class);
	private String requestQueue = "HulaMQRequestQueue";
	/**
	 * Has no default: the XML constructor rejects a missing reply-queue, but from Properties it
	 * may stay null.
	 */
	private String replyQueue;
	private String qcf = "HulaMQQueueConnectionFactory";
	private long timeout = 30000;
	private static final String REQUEST_QUEUE = "requestQueue";
	private static final String REPLY_QUEUE = "replyQueue";
	private static final String QUEUE_CONNECTION_FACTORY = "qcf";

	public JMSAdapterConfig(Element config) throws ServiceAdapterException {
		// The superclass throws first if url is missing, before any JMS field is read.
		super(config);
		
		// Timeout
		String temp = config.elementText("timeout");
		if(temp != null) {
			try {
				this.timeout = Long.parseLong(temp);					
			}
			catch(Exception e) {
				// A non-numeric timeout is logged and the 30000 ms default is kept.
				logger.warn("Timeout value invalid", e);
			}
		}
		
		// QCF
		temp = config.elementText("queue-connection-factory");
		if(temp != null) {
			this.qcf = temp;
		}
		
		// Request queue
		temp = config.elementText("request-queue");
		if(temp != null) {
			this.requestQueue = temp;
		}
		
		replyQueue = config.elementText("reply-queue");
		
		if(replyQueue==null) {
			logger.fatal("Unable to find the reply queue.");
			throw new ServiceAdapterException("Unable to find the reply queue.");				
		}
	}

	public JMSAdapterConfig(Properties props) {
		super(props);
		
		// TIMEOUT
		try
		{
			// From Properties an absent timeout defaults to 300000 ms, while an unparsable one
			// leaves the field's 30000 ms because the error is dropped.
			this.timeout = Long.parseLong(props.getProperty("timeout", "300000"));
		}catch( Throwable t )
		{}
		
		qcf = props.getProperty(QUEUE_CONNECTION_FACTORY, "HulaMQQueueConnectionFactory");
		// This default differs from the XML path: hula/jms/FrameworkListenerQueue rather than
		// HulaMQRequestQueue.
		requestQueue = props.getProperty(REQUEST_QUEUE, "hula/jms/FrameworkListenerQueue");
		replyQueue = props.getProperty(REPLY_QUEUE);
	}

	/**
	 * @return the qcf
	 */
	public String getQueueConnectionFactory() {
		return qcf;
	}

	/**
	 * @return the replyQueue
	 */
	public String getReplyQueue() {
		return replyQueue;
	}

	/**
	 * @return the requestQueue
	 */
	public String getRequestQueue() {
		return requestQueue;
	}
	
	/**
	 * @return Timeout value in milliseconds
	 */
	public long getTimeout() {
		return timeout;
	}
}
