/* Stand-in for the DSL framework's managed session: a named user session with properties that serves managed services by type. */
package com.torvevia.dsl.framework.session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.torvevia.dsl.framework.service.AbstractManagedService;
import com.torvevia.dsl.framework.service.ServiceContext;
import com.torvevia.dsl.framework.service.ServiceNotFoundException;

public class ManagedSession {
	/** Platform services that the session creates itself, by their no-arg constructor. */
	private static final Set<String> PLATFORM_SERVICES = Set.of("com.torvevia.mds.consumption.SetsProviderService",
			"com.torvevia.mds.consumption.UniverseProviderService");

	private final String name;
	private final NativeSession nativeSession;
	private final Locale locale;
	private final SessionProperties properties = new SessionProperties();
	private final Map<Class<?>, Object> services = new HashMap<>();

	public ManagedSession(String name, NativeSession nativeSession, Locale locale) {
		this.name = name;
		this.nativeSession = nativeSession;
		this.locale = locale;
	}

	public String getName() {
		return name;
	}

	public Locale getLocale() {
		return locale;
	}

	public NativeSession getNativeSession() {
		return nativeSession;
	}

	public SessionProperties getSessionProperties() {
		return properties;
	}

	/** The session's instance of a service type, created on first use. */
	public synchronized Object getService(Class<?> type) throws ServiceNotFoundException {
		Object service = services.get(type);
		if (service != null)
			return service;
		String className = PLATFORM_SERVICES.contains(type.getName()) ? type.getName() : SessionContribution.getServiceClass(type.getName());
		if (className == null)
			throw new ServiceNotFoundException("No service contributed for " + type.getName());
		try {
			ClassLoader loader = type.getClassLoader() != null ? type.getClassLoader() : ManagedSession.class.getClassLoader();
			service = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
			if (!type.isInstance(service))
				throw new ServiceNotFoundException(className + " is no " + type.getName());
			if (service instanceof AbstractManagedService)
				((AbstractManagedService) service).serviceCreate(new ServiceContext(this));
		} catch (ServiceNotFoundException e) {
			throw e;
		} catch (Exception e) {
			Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
			throw new ServiceNotFoundException("Cannot create service " + type.getName() + ": " + cause, cause);
		}
		services.put(type, service);
		return service;
	}
}
