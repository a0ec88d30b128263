package com.gallazo.hula.common.messages.wfxml21;

import com.gallazo.hula.common.messages.Fault;

/**
 * WFXML 2.1 fault, with the fields only this version has.
 */
public class WFXML21Fault extends Fault {

	private String actor;

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}
}
