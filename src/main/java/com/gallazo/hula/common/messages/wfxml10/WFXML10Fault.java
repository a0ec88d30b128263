package com.gallazo.hula.common.messages.wfxml10;

import com.gallazo.hula.common.messages.Fault;

import java.util.Date;

/**
 * WFXML 1.0 fault, with the fields only this version has.
 */
public class WFXML10Fault extends Fault {

	private Date creationTimeStamp;
	private String shortMessage;

	public void setCreationTimeStamp(Date creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
