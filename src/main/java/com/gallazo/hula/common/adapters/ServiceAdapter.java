package com.gallazo.hula.common.adapters;

/**
 * Base ServiceAdapter class, currently does nothing
 */
public abstract class ServiceAdapter implements IServiceAdapter {

}
