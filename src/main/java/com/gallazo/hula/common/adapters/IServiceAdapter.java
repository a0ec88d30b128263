package com.gallazo.hula.common.adapters;

import com.gallazo.hula.common.messages.IEnvelope;

/**
 * Protocol adaptor used to communcate with other services or the BPM Framework.
 * 
 * This allows developers to develop a client-side protocol adaptor that can be speak
 * the protocol required, while never having to deal with the underlying protocol specifics
 */
public interface IServiceAdapter {
	
	/**
	 * Send a message using the prescribed protocol
	 * 
	 * @param message
	 * @return the response
	 * @throws ServiceAdapterException
	 */
	IEnvelope performRequest(IEnvelope message) throws ServiceAdapterException;
	
	/**
	 * Send a message using the prescribed protocol
	 * 
	 * @param message
	 * @return the response
	 * @throws ServiceAdapterException
	 */
	String performRequest(String message) throws ServiceAdapterException;	
}
