/*
 * Extends the base URL with an HTTP read timeout (default 60000 ms) and a connection limit
 * (default 5). Both are taken from XML elements or from Properties.
 */
package com.gallazo.hula.common.adapters;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 *
 * HTTP adapter configration class
 */
public class HTTPAdapterConfig extends AdapterConfig {

	private static Logger logger = Logger.getLogger(HTTPAdapterConfig.class);
	private int timeout = 60000;
	private int maxConnections = 5;
	
	public HTTPAdapterConfig(Element config) throws ServiceAdapterException {
		super(config);
		
		// Timeout
		String temp = config.elementText("timeout");
		// A non-numeric value is logged and the default is kept, so construction still succeeds.
		if(temp != null) {
			try {
				timeout = Integer.parseInt(temp);					
			}
			catch(Exception e) {
				logger.warn("Timeout value invalid", e);
			}
		}
		
		// Connections
		temp = config.elementText("max-connections");
		if(temp != null) {
			try {
				this.maxConnections = Integer.parseInt(temp);					
			}
			catch(Exception e) {
				logger.warn("Max Connections value invalid", e);
			}
		}		
	}
	
	public HTTPAdapterConfig(Properties props) {
		super(props);
		
		String sTimeout = props.getProperty("timeout", "60000");
		String sMaxConnection = props.getProperty("maxConnections", "5");
		String strSSL = props.getProperty("secure", "false");
		
		// Here a non-numeric value throws NumberFormatException out of the constructor instead.
		timeout = Integer.parseInt(sTimeout);
		maxConnections = Integer.parseInt(sMaxConnection); 
		
		boolean ssl = "true".equalsIgnoreCase(strSSL);
		
		// Build the URL
		if(url==null) {
			String host = props.getProperty("host");
			String port =  props.getProperty("port");
			String hostport = null;
			if(port == null || port.trim().length() == 0)
				hostport = host + ":7001";
			else
				hostport = host + ":" + port.trim();

			if(ssl)
				url = "https://"+hostport+"/hulaweb/FrameworkServletListener";
			else
				url = "http://"+hostport+"/hulaweb/FrameworkServletListener";
		}
	}

	/**
	 * @return the max connections
	 */
	public int getMaxConnections() {
		return this.maxConnections;
	}
	
	/**
	 * @return Timeout value in milliseconds
	 */
	public int getTimeout() {
		return timeout;
	}	
}
