package com.gallazo.hula.common.adapters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * This class is a factory for generic protocol adaptes. It provides a convenient way to obtain them without
 * using the config file directly or instantiating them by hand.
 */
public class GenericServiceAdapterFactory {

	private static Logger logger = Logger.getLogger(GenericServiceAdapterFactory.class);
	public static final String JMS = "JMS";
	public static final String EJB = "EJB";
	public static final String HTTP = "HTTP";
	
	/**
	 * Built once from clientadapter.xml on the first lookup by name; holds one shared adapter per
	 * configured name.
	 */
	private static HashMap adapterMap;	
	
	public GenericServiceAdapterFactory() {
		
	}
	
	/**
	 * Generate a service adapter
	 * @param config
	 * @return the adapter for the configured protocol
	 * @throws ServiceAdapterException
	 */
	public static IServiceAdapter createServiceAdapter(Properties config) throws ServiceAdapterException {
		// The protocol must match JMS, EJB or HTTP exactly, case included; each call builds a new
		// adapter, unlike the cached ones looked up by name.
		String protocol = config.getProperty("protocol");
		
		if(protocol.equals(JMS)) {
			return new JMSServiceAdapter(new JMSAdapterConfig(config));
		}
		
		if(protocol.equals(EJB)) {
			return new EJBServiceAdapter(new EJBAdapterConfig(config));
		}

		if(protocol.equals(HTTP)) {
			return new HTTPServiceAdapter(new HTTPAdapterConfig(config));
		}
		
		logger.fatal("Unknown protocol given");
		throw new ServiceAdapterException("Unknown protocol given");
	}
	
	/**
	 * Create a client adapter by reading the config file for a certain name
	 * @param name
	 * @throws ServiceAdapterException
	 * @return The adapter
	 */
	public static synchronized IServiceAdapter createServiceAdapter(String name) throws ServiceAdapterException {
		// Every caller asking for the same name gets the same adapter instance. The lock makes
		// callers on first use wait until init has filled the map.
		/* Check to see if it is configured */
		if (adapterMap == null) {
			init();
		}
		IServiceAdapter adapter = (IServiceAdapter) adapterMap.get(name);

		if (adapter == null) {
			logger.fatal("Adapter not configured");
			throw new ServiceAdapterException("Adapter not configured");
		}
		
		return adapter;
	}	
	
	/*
	 * Initialize the list of adapters
	 */
	private static void init() throws ServiceAdapterException {
		// The map is assigned before the file is read, so after a parse failure later calls skip
		// init and report the adapter as not configured.
		adapterMap = new HashMap();
		SAXReader reader = new SAXReader();
		Document doc = null;
		
		synchronized (adapterMap) {
			/* Read the configuration file */
			try {
				doc = reader.read(GenericServiceAdapterFactory.class.getClassLoader().getResourceAsStream("clientadapter.xml"));
			} catch (Exception e) {
				logger.fatal("Unable to parse config file", e);
				throw new ServiceAdapterException("Unable to parse config file", e);
			}

			// EJB transports
			
			Element config = doc.getRootElement();			
			List ejbs = config.elements("ejb-adapter");
			
			// A failing entry is logged and skipped while the rest still load. Types load in EJB,
			// HTTP, JMS order, so a later entry with a duplicate name replaces an earlier one.
			for (Iterator iterator = ejbs.iterator(); iterator.hasNext();) {
				Element a = (Element) iterator.next();
				try {
					String name = a.attributeValue("name");
					adapterMap.put(name, new EJBServiceAdapter(new EJBAdapterConfig(a)));						
				}
				catch(Throwable t) {
					logger.warn("Error initializing EJB adapters", t);
				}
			}
		
			List https = config.elements("http-adapter");
			
			for (Iterator iterator = https.iterator(); iterator.hasNext();) {
				Element a = (Element) iterator.next();
				try {
					String name = a.attributeValue("name");
					adapterMap.put(name, new HTTPServiceAdapter(new HTTPAdapterConfig(a)));						
				}
				catch(Throwable t) {
					logger.warn("Error initializing HTTP adapters", t);
				}
			}
			
			// JMS transports
			List jmss = config.elements("jms-adapter");
			
			for (Iterator iterator = jmss.iterator(); iterator.hasNext();) {
				Element a = (Element) iterator.next();
				try {
					String name = a.attributeValue("name");
					adapterMap.put(name, new JMSServiceAdapter(new JMSAdapterConfig(a)));						
				}
				catch(Throwable t) {
					logger.warn("Error initializing JMS adapters", t);
				}
			}						
		}		
	}	
}
