/*
 * Stores the header fields shared by every WFXML version as plain values; parsers fill them and
 * formatters read them, under element names that differ by version, for instance the 2.0 parser
 * fills action from function and correlationId from masterSessionId, while the 2.1 formatter
 * writes those as action and sessionCorrelationId. Nothing is checked on set, and any field not
 * set stays null, or 0 for the behavior version.
 */
package com.gallazo.hula.common.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base header, holding the fields that every WFXML version shares.
 */
public abstract class Header implements IHeader, Serializable {

	private String service;
	private String action;
	private String sessionId;
	private String originatorId;
	private String modality;
	private String contextType;
	private String messageId;
	private String correlationId;
	private String hostName;
	private String activitySequenceNbr;
	private String activitySourceId;
	private String subActivitySourceId;
	private String billingAU;
	private String initiatorId;
	private String invokerId;
	/**
	 * The setter keeps the given Date object itself, so later changes to that object show through
	 * here.
	 */
	private Date creationTimestamp;
	/**
	 * Defaults to 0 and is always written by the 2.1 formatter, even when never set, since an int
	 * cannot be left out.
	 */
	private int behaviorVersion;
	/**
	 * Created empty with the header, so keyword reads never meet a null list.
	 */
	private ArrayList keywords = new ArrayList();

	/**
	 * The element name of the header, for the versions that name it in the message.
	 */
	protected String tagName;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getOriginatorId() {
		return originatorId;
	}

	public void setOriginatorId(String originatorId) {
		this.originatorId = originatorId;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public String getContextType() {
		return contextType;
	}

	public void setContextType(String contextType) {
		this.contextType = contextType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getActivitySequenceNbr() {
		return activitySequenceNbr;
	}

	public void setActivitySequenceNbr(String activitySequenceNbr) {
		this.activitySequenceNbr = activitySequenceNbr;
	}

	public String getActivitySourceId() {
		return activitySourceId;
	}

	public void setActivitySourceId(String activitySourceId) {
		this.activitySourceId = activitySourceId;
	}

	public String getSubActivitySourceId() {
		return subActivitySourceId;
	}

	public void setSubActivitySourceId(String subActivitySourceId) {
		this.subActivitySourceId = subActivitySourceId;
	}

	public String getBillingAU() {
		return billingAU;
	}

	public void setBillingAU(String billingAU) {
		this.billingAU = billingAU;
	}

	public String getInitiatorId() {
		return initiatorId;
	}

	public void setInitiatorId(String initiatorId) {
		this.initiatorId = initiatorId;
	}

	public String getInvokerId() {
		return invokerId;
	}

	public void setInvokerId(String invokerId) {
		this.invokerId = invokerId;
	}

	public Date getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public int getBehaviorVersion() {
		return behaviorVersion;
	}

	public void setBehaviorVersion(int behaviorVersion) {
		this.behaviorVersion = behaviorVersion;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes the header just as addKeyword
	 * does.
	 */
	public List getKeywords() {
		return keywords;
	}

	/**
	 * An index outside 0 to size minus one throws IndexOutOfBoundsException from the list.
	 */
	public String getKeyword(int index) {
		return (String) keywords.get(index);
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * This class has no setter for the tag name; subclasses assign the protected field, and it is
	 * null until they do.
	 */
	public String getTagName() {
		return tagName;
	}
}
