/*
 * Checked exception that the adapters and their configs use to report failures, built from a
 * message, a cause, or both.
 */
package com.gallazo.hula.common.adapters;

/**
 * General Service Adapter exception.
 */
public class ServiceAdapterException extends Exception {
	public ServiceAdapterException(String message) {
		super(message);
	}
	
	public ServiceAdapterException(Throwable t) {
		super(t);
	}
	
	public ServiceAdapterException(String message, Throwable t) {
		super(message, t);
	}
}
