/*
 * Sends a message to a remote framework EJB. Each request builds a JNDI context from the
 * configured provider URL, looks up the listener home under the configured JNDI name, creates a
 * bean, calls process and removes the bean. Nothing from the lookup is cached, so every call pays
 * the lookup and create cost. The public performRequest overloads reject null and pass the message
 * to the matching private doService; failures reach the caller as a ServiceAdapterException.
 */
package com.gallazo.hula.common.adapters;

import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.core.listener.ejb.FrameworkEJBListener;
import com.gallazo.hula.core.listener.ejb.FrameworkEJBListenerHome;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * EJB Client implementation of the protocol adaptor
 */
public class EJBServiceAdapter extends ServiceAdapter {

	private static Logger logger = Logger.getLogger(EJBServiceAdapter.class);
	/**
	 * Supplies the provider URL and JNDI name, read again on every request and not changed after
	 * construction.
	 */
	private EJBAdapterConfig config;
		
	public EJBServiceAdapter(EJBAdapterConfig config)
	{
		this.config = config;
		
		if(logger.isDebugEnabled()) {
			logger.debug("JNDI: "+this.config.getJNDIName());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.IServiceAdapter#performRequest(com.gallazo.hula.common.messages.IEnvelope)
	 */
	public IEnvelope performRequest(IEnvelope message) throws ServiceAdapterException {
		// A ServiceAdapterException from doService is rethrown as is so its message is kept;
		// anything else thrown is logged and wrapped.
		try {
			if(message == null) {
				logger.error("Envelope cannot be null");
				throw new ServiceAdapterException("Envelope cannot be null");
			}
			
			IEnvelope response = doService(message);

			if(logger.isDebugEnabled()) {
				logger.debug("Framework Response Message: "+response);
			}
			
			return response;
		}
		catch(ServiceAdapterException e) {
			throw e;
		}
		catch(Throwable t) {
			logger.fatal("Unknown exception occurred", t);
			throw new ServiceAdapterException(t);
		}
	}
	
	/**
	 * Lookup the framework and do the service
	 * 
	 * @param message
	 * @throws ServiceAdapterException
	 */
	private IEnvelope doService(IEnvelope message) throws ServiceAdapterException {
		IEnvelope response = null;
		
		try {
			Properties env = new Properties();
			env.put(Context.PROVIDER_URL, config.getURL());
			// WebLogic-specific JNDI property, set on each lookup in both doService methods.
			env.put("weblogic.jndi.relaxVersionLookup", "true");
	        
			if(logger.isDebugEnabled())
				logger.debug("Connecting to "+ env.getProperty(Context.PROVIDER_URL));
			
			FrameworkEJBListenerHome home = 
				(FrameworkEJBListenerHome) new InitialContext(env).lookup(config.getJNDIName());
			
			// A new bean is created for every request and removed after process returns. Only a
			// RemoveException from remove is ignored, which keeps the response. A RemoteException
			// from remove goes to the RemoteException handler, so the call fails even though a
			// response arrived.
			FrameworkEJBListener fw = home.create();
			
			// Send the message
			response = fw.process(message);
			
			// Cleanup
			fw.remove();
		}
		catch(RemoveException re) {
			// ignore
		}
		catch(NamingException ne) {
			logger.error("Unable to connect to find EJB", ne);
			throw new ServiceAdapterException(ne);
		}
		catch(CreateException ce) {
			logger.error("Unable to obtain EJB", ce);
			throw new ServiceAdapterException(ce);
		}
		catch(RemoteException re) {
			logger.error("Unable to obtain EJB", re);
			throw new ServiceAdapterException(re);
		}
		catch(Throwable t) {
			logger.error("Unable to connect to service facade", t);
			throw new ServiceAdapterException(t);
		}
		
		// This is null only if process itself returned null; every failure path throws before
		// reaching here.
		return response;
	}

	/* (non-Javadoc)
	 * @see com.gallazo.hula.common.adapters.IServiceAdapter#performRequest(String)
	 */
	public String performRequest(String message) throws ServiceAdapterException {
		String response = null;
		try {
			if (message == null) {
				logger.error("Request cannot be null");
				throw new ServiceAdapterException("Request cannot be null");
			}

			response = doService(message);

			if(logger.isDebugEnabled()) {
				logger.debug("Framework Response Message: "+response);
			}
		}
		catch(ServiceAdapterException e) {
			throw e;
		}
		catch(Throwable t) {
			logger.fatal("Unknown exception occurred", t);
			throw new ServiceAdapterException(t);
		}		
		
		return response;
	}
	
	/**
	 * Lookup the framework and do the service
	 * @param message
	 * @throws ServiceAdapterException
	 */
	private String doService(String message) throws ServiceAdapterException {
		String response = null;
		
		// Unlike the envelope variant, any exception from remove is swallowed, and all other
		// failures share a single catch that wraps them.
		try {
			Properties env = new Properties();
			env.put(Context.PROVIDER_URL, config.getURL());	        
			env.put("weblogic.jndi.relaxVersionLookup", "true");

			if(logger.isDebugEnabled())
				logger.debug("Connecting to "+ env.getProperty(Context.PROVIDER_URL));
			
			FrameworkEJBListenerHome home = 
				(FrameworkEJBListenerHome) new InitialContext(env).lookup(config.getJNDIName());
			
			FrameworkEJBListener fw = home.create();
			
			// Send the message
			response = fw.process(message);
			
			// Cleanup
			try { fw.remove(); } catch(Exception re) { };
		}
		catch(Throwable t) {
			logger.fatal("Unable to connect to service facade", t);
			throw new ServiceAdapterException(t);
		}
		
		return response;
	}	
}
