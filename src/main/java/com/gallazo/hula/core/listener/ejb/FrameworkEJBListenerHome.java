package com.gallazo.hula.core.listener.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the framework's EJB listener bean.
 */
public interface FrameworkEJBListenerHome extends EJBHome {

	FrameworkEJBListener create() throws CreateException, RemoteException;
}
