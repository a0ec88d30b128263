/*
 * Holds the server URL shared by the adapter configs, read from a dom4j element's url child or
 * from a Properties url key.
 */
package com.gallazo.hula.common.adapters;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Base configuration for protocol adapters
 */
public class AdapterConfig {

	private static Logger logger = Logger.getLogger(AdapterConfig.class);
	protected String url;

	public AdapterConfig(Element config) throws ServiceAdapterException {
		url = config.elementText("url");

		if (url == null) {
			logger.fatal("Unable to find the URL.");
			throw new ServiceAdapterException("Unable to find the URL.");
		}
	}

	/**
	 * Unlike the element constructor, a missing url stays null here; the EJB and HTTP subclasses
	 * then build one from host and port.
	 */
	public AdapterConfig(Properties props) {
		url = props.getProperty("url");
	}

	/**
	 * @return the server url 
	 */
	public String getURL() {
		return url;
	}
}
