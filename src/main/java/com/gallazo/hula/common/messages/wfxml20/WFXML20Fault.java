package com.gallazo.hula.common.messages.wfxml20;

import com.gallazo.hula.common.messages.Fault;

/**
 * WFXML 2.0 fault; this version adds nothing to the shared fields.
 */
public class WFXML20Fault extends Fault {
}
