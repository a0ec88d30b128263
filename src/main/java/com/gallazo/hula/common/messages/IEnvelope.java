package com.gallazo.hula.common.messages;

import java.util.ArrayList;

/**
 * A WFXML message: its header, its body, the name of its root tag and the faults it carries.
 */
public interface IEnvelope {

	/**
	 * @return "1.0", "2.0" or "2.1"
	 */
	String getWFXMLVersion();

	IHeader getHeader();

	void setHeader(IHeader header);

	IBody getBody();

	void setBody(IBody body);

	String getTagName();

	void setTagName(String tagName);

	/**
	 * @return the IFault objects of the message; may be null
	 */
	ArrayList getFaultList();

	void setFaultList(ArrayList faultList);
}
