/*
 * Adds to the shared Header the request fields a 2.0 message carries, each a plain string stored
 * and returned as given with no checks, so null or empty values pass through; it also makes the
 * inherited tag name writable.
 */
package com.gallazo.hula.common.messages.wfxml20;

import com.gallazo.hula.common.messages.Header;

/**
 * WFXML 2.0 header, with the fields only this version has.
 */
public class WFXML20Header extends Header {

	/**
	 * Held as text, not as a number: the tests read 7 from the sample 2.0 message and expect a
	 * response to carry the same 7 over.
	 */
	private String requestSequenceId;
	private String activitySourceIdType;
	private String initiatorIdType;
	private String originatorIdType;
	private String invokerIdType;
	private String locationId;
	private String locationIdType;
	private String instanceIdType;
	private String instanceId;
	/**
	 * In the 2.0 test message the password sits after RequestHeader, beside service and function,
	 * yet it is read into this header.
	 */
	private String password;

	/**
	 * Writes the tag name inherited from Header; the tests read RequestHeader here both after
	 * parsing a 2.0 message and in the response built from it.
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getRequestSequenceId() {
		return requestSequenceId;
	}

	public void setRequestSequenceId(String requestSequenceId) {
		this.requestSequenceId = requestSequenceId;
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

	public String getInvokerIdType() {
		return invokerIdType;
	}

	public void setInvokerIdType(String invokerIdType) {
		this.invokerIdType = invokerIdType;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationIdType() {
		return locationIdType;
	}

	public void setLocationIdType(String locationIdType) {
		this.locationIdType = locationIdType;
	}

	public String getInstanceIdType() {
		return instanceIdType;
	}

	public void setInstanceIdType(String instanceIdType) {
		this.instanceIdType = instanceIdType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
