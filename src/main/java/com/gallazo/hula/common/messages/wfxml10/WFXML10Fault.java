package com.gallazo.hula.common.messages.wfxml10;

import com.gallazo.hula.common.messages.Fault;

import java.util.Date;

/**
 * WFXML 1.0 fault, with the fields only this version has.
 */
public class WFXML10Fault extends Fault {

	private Date creationTimestamp;
	private String shortMessage;

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
