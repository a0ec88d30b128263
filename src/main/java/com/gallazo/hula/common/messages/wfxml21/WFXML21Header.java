/*
 * Adds to the shared Header the 2.1 context fields, each a plain string stored and returned as
 * given with no checks; the tests expect a response to carry them over from its request.
 */
package com.gallazo.hula.common.messages.wfxml21;

import com.gallazo.hula.common.messages.Header;

/**
 * WFXML 2.1 header, with the fields only this version has.
 */
public class WFXML21Header extends Header {

	/**
	 * The id of the message this one answers, read from WFContext; m-0 in the tests.
	 */
	private String refToMessageId;
	private String activitySourceIdType;
	private String initiatorIdType;
	private String originatorIdType;
	/**
	 * The inner XML of additionalContext, kept as raw text rather than split into elements, e.g.
	 * <channel>web</channel><tier>gold</tier>.
	 */
	private String additionalContext;
	private String password;

	public String getRefToMessageId() {
		return refToMessageId;
	}

	public void setRefToMessageId(String refToMessageId) {
		this.refToMessageId = refToMessageId;
	}

	public String getActivitySourceIdType() {
		return activitySourceIdType;
	}

	public void setActivitySourceIdType(String activitySourceIdType) {
		this.activitySourceIdType = activitySourceIdType;
	}

	public String getInitiatorIdType() {
		return initiatorIdType;
	}

	public void setInitiatorIdType(String initiatorIdType) {
		this.initiatorIdType = initiatorIdType;
	}

	public String getOriginatorIdType() {
		return originatorIdType;
	}

	public void setOriginatorIdType(String originatorIdType) {
		this.originatorIdType = originatorIdType;
	}

	public String getAdditionalContext() {
		return additionalContext;
	}

	public void setAdditionalContext(String additionalContext) {
		this.additionalContext = additionalContext;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
