package com.gallazo.hula.common.adapters;

import java.util.Properties;

import org.dom4j.Element;

/**
 *
 * EJB adapter configration class
 */
public class EJBAdapterConfig extends AdapterConfig {

	private String jndiName = "hula/ejb/FrameworkEJBListener";
	
	/**
	 * The jndi element is optional; without it the field default is kept.
	 */
	public EJBAdapterConfig(Element config) throws ServiceAdapterException {
		super(config);
		
		// Get the JNDI name
		String temp = config.elementText("jndi");
		if(temp != null) {
			this.jndiName = temp;
		}
	}

	public EJBAdapterConfig(Properties props) {
		super(props);
		
		// Build the URL
		if(url==null) {
			String host = props.getProperty("host");
			String port =  props.getProperty("port");
			String hostport = null;
			if(port == null || port.trim().length() == 0)
				hostport = host + ":7001";
			else
				hostport = host + ":" + port.trim();
			
			url = "t3://"+hostport+"/";			
		}
		
		// Use the hula one if not defined
		String temp = props.getProperty("listenerJNDI", "hula/ejb/FrameworkEJBListener");
		if(temp != null) {
			this.jndiName = temp;
		}
	}

	/**
	 * @return the JNDI name 
	 */
	public String getJNDIName() {
		return jndiName;
	}
}
