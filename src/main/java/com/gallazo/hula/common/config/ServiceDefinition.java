package com.gallazo.hula.common.config;

import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * One service element of servicedirectory.xml, with its invocation parameters.
 */
public class ServiceDefinition {

	private HashMap invocationParameters = new HashMap();

	public ServiceDefinition(Element service) {
		Iterator parameterIterator = service.elementIterator("invocation-parameter");
		while (parameterIterator.hasNext()) {
			Element parameter = (Element) parameterIterator.next();
			invocationParameters.put(parameter.attributeValue("name"), parameter.attributeValue("value"));
		}
	}

	/**
	 * @return the value of the named parameter, or null when it is not set
	 */
	public String getInvocationParameter(String name) {
		return (String) invocationParameters.get(name);
	}
}
