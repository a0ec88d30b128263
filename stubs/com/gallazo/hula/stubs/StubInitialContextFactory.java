package com.gallazo.hula.stubs;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN for the application server's JNDI naming service, which cannot be had here. It is
 * named by stubs/jndi.properties and hands out, in this process, what the stand-in framework
 * server bound. A provider url other than the server's is a CommunicationException, as an
 * unreachable server would be; an unknown name is a NameNotFoundException.
 */
public class StubInitialContextFactory implements InitialContextFactory {

	private static final Map<String, Object> bindings = new ConcurrentHashMap<>();
	private static volatile String providerUrl;

	static void serve(String url) {
		providerUrl = url;
	}

	static void bind(String name, Object value) {
		bindings.put(name, value);
	}

	static void clear() {
		bindings.clear();
		providerUrl = null;
	}

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Object url = environment.get(Context.PROVIDER_URL);
		if (providerUrl == null || (url != null && !url.equals(providerUrl))) {
			throw new CommunicationException("No naming service at " + url);
		}
		// Only lookup by name and close are served.
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					if ("close".equals(method.getName())) {
						return null;
					}
					if (!"lookup".equals(method.getName()) || !(args[0] instanceof String)) {
						throw new OperationNotSupportedException(method.getName());
					}
					Object value = bindings.get(args[0]);
					if (value == null) {
						throw new NameNotFoundException(args[0] + " is not bound");
					}
					return value;
				});
	}
}
