/*
 * Extends the shared header with seven fields found only in version 1.0, each a plain stored value
 * with no checks or conversion.
 */
package com.gallazo.hula.common.messages.wfxml10;

import com.gallazo.hula.common.messages.Header;

/**
 * WFXML 1.0 header, with the fields only this version has.
 */
public class WFXML10Header extends Header {

	/**
	 * Free text; no list of message types is enforced here.
	 */
	private String messageType;
	private String channelCode;
	private String applicationCode;
	/**
	 * These two flags start false on a new header until their setters run.
	 */
	private boolean actionInMessage;
	private boolean serviceInMessage;
	/**
	 * No unit or range is checked; any int, negative included, is stored, and a new header holds
	 * 0.
	 */
	private int timeout;
	/**
	 * Kept apart from the inherited correlationId; setting one leaves the other unchanged.
	 */
	private String clientCorrelationId;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public boolean isActionInMessage() {
		return actionInMessage;
	}

	public void setActionInMessage(boolean actionInMessage) {
		this.actionInMessage = actionInMessage;
	}

	public boolean isServiceInMessage() {
		return serviceInMessage;
	}

	public void setServiceInMessage(boolean serviceInMessage) {
		this.serviceInMessage = serviceInMessage;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getClientCorrelationId() {
		return clientCorrelationId;
	}

	public void setClientCorrelationId(String clientCorrelationId) {
		this.clientCorrelationId = clientCorrelationId;
	}
}
