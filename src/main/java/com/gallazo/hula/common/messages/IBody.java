package com.gallazo.hula.common.messages;

/**
 * The body of a message: the service payload, kept as raw XML text.
 */
public interface IBody {

	String getPayload();

	void setPayload(String payload);

	String getTagName();

	void setTagName(String tagName);
}
