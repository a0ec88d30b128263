package com.gallazo.hula.common.messages.wfxml20;

import com.gallazo.hula.common.messages.Body;

/**
 * WFXML 2.0 body.
 */
public class WFXML20Body extends Body {
}
