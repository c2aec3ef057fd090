package qnext.external.services.common.monitoring.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the servers (BaseServer) and clients (ServiceClient) of the services running, when monitoring is enabled.
 */
public class ServiceMonitor
{
	private static final ServiceMonitor instance = new ServiceMonitor();

	private final List servers = new ArrayList();
	private final List clients = new ArrayList();

	public static ServiceMonitor getInstance() { return instance; }

	public synchronized void register(Object server) { servers.add(server); }

	public synchronized void unregister(Object server) { servers.remove(server); }

	public synchronized void addClient(Object client) { clients.add(client); }

	public synchronized void removeClient(Object client) { clients.remove(client); }
}
