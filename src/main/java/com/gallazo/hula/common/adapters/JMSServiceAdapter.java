/*
 * Sends a request over JMS and waits for the reply, using a JMSWrapper built per call from the
 * configured URL and connection factory. The envelope variant formats the envelope to XML with the
 * EnvelopeFactory and parses the reply; the string variant passes text both ways unchanged.
 */
package com.gallazo.hula.common.adapters;

import com.gallazo.hula.common.adapters.messages.EnvelopeFactory;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.common.util.JMSWrapper;

import org.apache.log4j.Logger;

/**
 * JMS Client implementation of the protocol adaptor
 */
public class JMSServiceAdapter extends ServiceAdapter {

	private static Logger logger = Logger.getLogger(JMSServiceAdapter.class);
	private JMSAdapterConfig config;
	
	public JMSServiceAdapter(JMSAdapterConfig config) {
		this.config = config;
	}

	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(com.gallazo.hula.common.messages.IEnvelope)
	 */
	public IEnvelope performRequest(IEnvelope message) throws ServiceAdapterException {
		JMSWrapper wrapper = new JMSWrapper(this.config.getURL(), this.config.getQueueConnectionFactory());
		
		try {
			EnvelopeFactory factory = EnvelopeFactory.getInstance();
			
			// Send the message
			String xml = factory.formatEnvelope(message);
			// The arguments are the timeout, reply queue, request queue and then the body, all
			// taken from the config.
			String reply = wrapper.sendWithReply(config.getTimeout(), config.getReplyQueue(), config.getRequestQueue(), xml);
			
			// And respond
			IEnvelope result = factory.parseEnvelope(reply);

			if(logger.isDebugEnabled()) {
				logger.debug("Framework Response Message: "+result);
			}
			
			return result;
		}
		catch(ServiceAdapterException e) {
			// Rethrown untouched; other exceptions are logged and wrapped with their cause.
			throw e;
		}
		catch(Exception e) {
			logger.error("Error sending request", e);
			throw new ServiceAdapterException("Error sending request", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(String)
	 */
	public String performRequest(String message) throws ServiceAdapterException {
		JMSWrapper wrapper = new JMSWrapper(this.config.getURL(), this.config.getQueueConnectionFactory());
		String reply = null;
		
		try {

			reply = wrapper.sendWithReply(config.getTimeout(), config.getReplyQueue(), config.getRequestQueue(), message);

			if(logger.isDebugEnabled()) {
				logger.debug("Framework Response Message: "+reply);
			}
			
		}
		catch(Exception e) {
			logger.error("Error sending request", e);
			// Only the message text is carried over, so the original cause is not attached to the
			// new exception.
			throw new ServiceAdapterException(e.getMessage());
		}
		
		return reply;		
	}
}
