package com.gallazo.hula.common.messages.wfxml21;

import com.gallazo.hula.common.messages.Body;

/**
 * WFXML 2.1 body.
 */
public class WFXML21Body extends Body {
}
