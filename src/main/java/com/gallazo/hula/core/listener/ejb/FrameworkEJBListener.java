package com.gallazo.hula.core.listener.ejb;

import com.gallazo.hula.common.messages.IEnvelope;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of the framework's EJB listener bean: it takes a request and answers it, either as
 * an envelope or as the message text.
 */
public interface FrameworkEJBListener extends EJBObject {

	IEnvelope process(IEnvelope message) throws RemoteException;

	String process(String message) throws RemoteException;
}
