package com.gallazo.hula.common.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Holds the service definitions read from the classpath resource servicedirectory.xml, each under
 * its name, behavior version and action.
 */
public class ServiceDirectory {

	private static Logger logger = Logger.getLogger(ServiceDirectory.class);
	private static ServiceDirectory instance;
	private HashMap services = new HashMap();

	public ServiceDirectory() {
		Document document = null;

		try {
			// A missing resource or an unparseable file is only logged, and the directory stays
			// empty.
			InputStream xmlIn = ServiceDirectory.class.getClassLoader().getResourceAsStream("servicedirectory.xml");
			document = new SAXReader().read(xmlIn);
		} catch (Exception e) {
			logger.error("Unable to parse service directory file", e);
		}

		if (document != null) {
			Iterator serviceIterator = document.getRootElement().elementIterator("service");
			while (serviceIterator.hasNext()) {
				Element service = (Element) serviceIterator.next();
				String key = key(service.attributeValue("name"), service.attributeValue("version"),
						service.attributeValue("action"));
				// The first definition of a name, version and action wins.
				if (!services.containsKey(key)) {
					services.put(key, new ServiceDefinition(service));
				}
			}
		}
	}

	/**
	 * Creates one shared instance on first call, so the file is read only once.
	 */
	public static ServiceDirectory getInstance() {
		if (instance == null) {
			instance = new ServiceDirectory();
		}
		return instance;
	}

	/**
	 * @return the definition of that service, or null when none is configured
	 */
	public ServiceDefinition getService(String name, int behaviorVersion, String action) {
		return (ServiceDefinition) services.get(key(name, String.valueOf(behaviorVersion), action));
	}

	private static String key(String name, String version, String action) {
		return name + "/" + version + "/" + action;
	}
}
