/*
 * Keeps one process-wide registry that maps each service class to the connections bound through
 * this class. bind starts the service before binding it, so the service stays started until
 * stopService is called, whatever happens to its bindings. unbind and unbindAll take connections
 * out of the registry before unbinding them, and swallow the IllegalArgumentException raised for
 * connections the system no longer holds. Every registry access is synchronized on the single
 * instance.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds the app's services and remembers the connections bound to each service class, so that
 * one unbind can stop a service once it has nothing left to do and unbindAll can let go of
 * every connection at once.
 */
public final class ServiceBinder {

	/**
	 * Created lazily in getInstance, which is synchronized on the class so that only one instance
	 * is ever made.
	 */
	private static ServiceBinder instance;

	/**
	 * For each service class, its connections in bind order, with no duplicates; only unbindAll
	 * removes an entry, so unbind can leave an empty list behind.
	 */
	private final HashMap<Class, List<ServiceConnection>> connections = new HashMap<Class, List<ServiceConnection>>();

	public static synchronized ServiceBinder getInstance() {
		if (instance == null) {
			instance = new ServiceBinder();
		}
		return instance;
	}

	/** Starts the service and binds conn to it; true when the binding was made. */
	public synchronized boolean bind(Context context, Class service, ServiceConnection conn) {
		Intent intent = new Intent(context, service);
		// startService comes first so the service is started and not only bound; a started service
		// keeps running after its last unbind until it is stopped.
		context.startService(intent);
		boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		if (bound) {
			List<ServiceConnection> list = connections.get(service);
			if (list == null) {
				list = new ArrayList<ServiceConnection>();
				connections.put(service, list);
			}
			// Binding the same connection twice records it once, so a single unbind takes it out.
			if (!list.contains(conn)) {
				list.add(conn);
			}
		}
		return bound;
	}

	public boolean bindService(Context context, Class service, ServiceConnection conn) {
		return bind(context, service, conn);
	}

	/** Unbinds conn; with stop set, the service is stopped as well. */
	public synchronized void unbind(Context context, Class service, ServiceConnection conn, boolean stop) {
		List<ServiceConnection> list = connections.get(service);
		// Only a connection recorded here is passed to unbindService; an unknown connection skips
		// that step, yet stop still stops the service.
		if (list != null && list.remove(conn)) {
			try {
				context.unbindService(conn);
			} catch (IllegalArgumentException e) {
				// Not bound any more.
			}
		}
		if (stop) {
			stopService(context, service);
		}
	}

	public void unbindService(Context context, Class service, ServiceConnection conn, boolean stop) {
		unbind(context, service, conn, stop);
	}

	/** Unbinds every connection made to the service. */
	public synchronized void unbindAll(Context context, Class service) {
		// Removing the list before unbinding means the registry forgets the service even when some
		// unbind calls throw.
		List<ServiceConnection> list = connections.remove(service);
		if (list != null) {
			for (ServiceConnection conn : list) {
				try {
					context.unbindService(conn);
				} catch (IllegalArgumentException e) {
					// Not bound any more.
				}
			}
		}
	}

	/**
	 * Only asks the system to stop the service; the registry is left unchanged.
	 */
	public void stopService(Context context, Class service) {
		context.stopService(new Intent(context, service));
	}
}
