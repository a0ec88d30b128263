/*
 * Holds the attributes of one tag element from envelope.xml: the name matched during version
 * detection and lookups, the WFXML version it implies, an optional service, and the returnTxnId
 * flag read by EnvelopeFactory.getResponseEnvelope.
 */
package com.gallazo.hula.common.adapters.messages;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class EnvelopeTagDefinition {
	private static Logger logger = Logger.getLogger(
			EnvelopeTagDefinition.class);
	private String name;
	private String version;
	private String service;
	private boolean returnTxnId = true;
    
    
    public EnvelopeTagDefinition(Element node) {
    	logger.debug("Creating EnvelopeTagDefinition");
        name = node.attributeValue("name");
        if (node.attribute("service") != null) {
        	service = node.attributeValue("service");
        }
        version = node.attributeValue("version");
        
        // With no returnTxnId attribute the flag stays true; when the attribute is present, only
        // the exact text "true" gives true, so "TRUE" or "yes" give false.
        if (node.attribute("returnTxnId") != null) {
        	returnTxnId = "true".equals(node.attributeValue("returnTxnId"));
        }
    }
    
    public String getName() {
    	return name;
    }
    
    public String getVersion() {
    	return version;
    }
    
    public String getService() {
    	return service;
    }
    
    public boolean isReturnTxnId() {
    	return returnTxnId;
    }
}
