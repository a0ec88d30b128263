/*
 * Posts XML to the configured URL with Apache Commons HttpClient and returns the response body,
 * either raw or parsed into an envelope. Each adapter owns one multi-threaded connection pool and
 * one set of client parameters that every request shares, while each call makes a fresh HttpClient
 * pointing at them. Envelope calls format the envelope to XML through the EnvelopeFactory, post
 * it, and parse the reply; string calls post the text and return the reply unchanged. The
 * no-header overloads pass a null header list.
 */
package com.gallazo.hula.common.adapters;

import com.gallazo.hula.common.adapters.messages.EnvelopeFactory;
import com.gallazo.hula.common.messages.IEnvelope;

import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Logger;

/**
 * HTTP Client implementation of the protocol adaptor
 */
public class HTTPServiceAdapter extends ServiceAdapter {

	private static Logger logger = Logger.getLogger(HTTPServiceAdapter.class);
	private HTTPAdapterConfig config;
	private EnvelopeFactory factory;
	/**
	 * Pooled connections shared by all calls on this adapter; a connection goes back to the pool
	 * only when releaseConnection runs.
	 */
	private MultiThreadedHttpConnectionManager conManager;
	private HttpClientParams clientParams;
	
	public HTTPServiceAdapter(HTTPAdapterConfig config) {
		this.config = config;
		this.conManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams managerParams = new HttpConnectionManagerParams();

		// Default to max connections for target
		managerParams.setMaxTotalConnections(this.config.getMaxConnections());
		// The same limit caps both the total and the per-host pool, so with the default of 5 a
		// sixth concurrent request waits for a free connection.
		managerParams.setDefaultMaxConnectionsPerHost(this.config.getMaxConnections());
		this.conManager.setParams(managerParams);
		
		this.clientParams = new HttpClientParams();
		// The socket timeout limits how long a read may block waiting for data, 60000 ms by
		// default.
		this.clientParams.setSoTimeout(this.config.getTimeout());

		factory = EnvelopeFactory.getInstance();
	}
	
	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(com.gallazo.hula.common.messages.IEnvelope) */
	public IEnvelope performRequest(IEnvelope env, List headers) throws ServiceAdapterException {
		PostMethod post = null;
		
		try {
			
			String xml = factory.formatEnvelope(env);
			HttpClient client = new HttpClient();
			client.setHttpConnectionManager(this.conManager);
			client.setParams(this.clientParams);
			post = new PostMethod(config.getURL());

			// Set the type
			post.setRequestHeader("Content-type","text/xml");
			
			// Add the users headers
			if(headers != null) {
				// Each list entry must be a Header. setRequestHeader replaces a header of the same
				// name, so a caller's Content-type overrides text/xml.
				for(int i=0; headers.size()>i; i++) {
					Header h = (Header)headers.get(i);
					post.setRequestHeader(h);
				}
			}
			
			// Format the request
			post.setRequestEntity(new StringRequestEntity(xml));
			
			// Send and return the result
			client.executeMethod(post);
			// The HTTP status code is not examined; whatever body comes back is parsed.
			String result = post.getResponseBodyAsString();
			return factory.parseEnvelope(result);
		}
		catch(IOException ioe) {
			logger.error("HTTP Client error", ioe);
			throw new ServiceAdapterException("Error communicating with the framework", ioe);
		}
		catch(ServiceAdapterException sae) {
			throw sae;
		}
		catch(Exception e) {
			logger.error("Envelope error", e);
			throw new ServiceAdapterException("Envelope error", e);
		}
		finally { /* Explicitly release the underlying connection */
			// Releasing in finally returns the connection to the pool even on failure; without it
			// the pool would run dry after maxConnections calls.
			if (post != null)
				post.releaseConnection();
		}
	}

	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(com.gallazo.hula.common.messages.IEnvelope) */
	public IEnvelope performRequest(IEnvelope message) throws ServiceAdapterException {
		return performRequest(message, null);
	}

	
	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(String) */
	public String performRequest(String message, List headers) throws ServiceAdapterException {
		
		PostMethod post = null;
		
		try {
			HttpClient client = new HttpClient();
			client.setHttpConnectionManager(this.conManager);
			client.setParams(this.clientParams);
			post = new PostMethod(config.getURL());
			
			// Set the type
			post.setRequestHeader("Content-type","text/xml");
			
			// Add the users headers
			if(headers != null) {
				for(int i=0; headers.size()>i; i++) {
					Header h = (Header)headers.get(i);
					post.setRequestHeader(h);
				}
			}
			
			// Format the request
			post.setRequestEntity(new StringRequestEntity(message));
			
			// Send and return the result
			client.executeMethod(post);
			return post.getResponseBodyAsString();
		}
		catch(IOException ioe) {
			// Only IOException is wrapped here; runtime exceptions propagate as they are.
			logger.error("HTTP Client error", ioe);
			throw new ServiceAdapterException("Error communicating with the framework", ioe);
		}
		finally { /* Explicitly release the underlying connection */
			if (post != null)
				post.releaseConnection();
		}
	}

	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.ServiceAdapter#performRequest(String) */
	public String performRequest(String message) throws ServiceAdapterException {
		return performRequest(message, null);
	}	
}
