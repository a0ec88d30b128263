package com.gallazo.hula.common.messages.wfxml10;

import com.gallazo.hula.common.messages.Body;

/**
 * WFXML 1.0 body.
 */
public class WFXML10Body extends Body {
}
