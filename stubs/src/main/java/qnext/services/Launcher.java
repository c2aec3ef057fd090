// Stand-in for the host program: it does the host's part and no more. For an account folder it
// creates the service api, hands the service the configuration strings stored in the folder, starts
// it, serves HTTP on 127.0.0.1 through the service's hooks, relays node values between the server and
// the clients it joins in the process, and closes the service on exit.
//   configure <account folder>
//   server <account folder> <port> [music folder ...]
// configure shows the host's sharing wizard with the service's page (KJBConfiguration) and stores what
// the page gives on OK: the server and client-server configuration strings in server.xml and
// configuration.xml; when the page shares nothing, both go. Music folders given on the server command
// line are stored as the shared folders of the configuration.
package qnext.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.qnext.explorer.sidebar.OptionDeclaration;
import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.client.http.Response;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.KJBConfiguration;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.setup.config.JukeboxServerConfiguration;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.ServiceAPI;

public final class Launcher {
	private static final String CONFIGURATION_FILE = "configuration.xml";
	private static final String SERVER_FILE = "server.xml";

	private final KJBService service = new KJBService();
	private final boolean started;
	private HttpServer http;
	private int connections;
	private KJBClient client;

	private Launcher(File account) throws IOException {
		service.api = new ServiceAPI();
		service.api.setAccountPath(account.getAbsolutePath());
		service.configurationData = read(new File(account, CONFIGURATION_FILE));
		service.serverData = read(new File(account, SERVER_FILE));
		started = service.initializeService(service.api.getZoneName(), account.getAbsolutePath());
	}

	public static void main(String[] args) throws Exception {
		if (2 == args.length && "configure".equals(args[0])) {
			configure(new File(args[1])).addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					System.exit(0);
				}
			});
			return;
		}
		if (args.length < 3 || !("server".equals(args[0]) || "client".equals(args[0]))) {
			System.err.println("usage: configure <account folder> | server|client <account folder> <port> [music folder ...]");
			System.exit(2);
		}
		final Launcher launcher = server(new File(args[1]), Integer.parseInt(args[2]),
				Arrays.asList(args).subList(3, args.length));
		if ("client".equals(args[0])) {
			final JFrame frame = launcher.openClient();
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					launcher.close();
					System.exit(0);
				}
			});
		}
		Runtime.getRuntime().addShutdownHook(new Thread(launcher::close));
		System.out.println("Jukebox " + (launcher.started ? "started" : "shares nothing") + ": http://127.0.0.1:"
				+ args[2] + "/ (Enter stops it)");
		System.out.println(launcher.service.getContentSearchData());
		System.in.read();
		System.exit(0);
	}

	/**
	 * Starts the service of the account folder and serves its HTTP on the port of 127.0.0.1.
	 */
	public static Launcher server(File account, int port, List<String> musicFolders) throws IOException {
		account.mkdirs();
		if (!musicFolders.isEmpty()) {
			JukeboxServerConfiguration config = new JukeboxServerConfiguration();
			JukeboxServerConfiguration.prepare(config);
			config.getSharedPlaylists().addAll(musicFolders);
			write(new File(account, SERVER_FILE), config);
			write(new File(account, CONFIGURATION_FILE), config.getClientConfiguration());
		}
		if (!new File(account, SERVER_FILE).isFile()) {
			throw new IllegalStateException("The account " + account + " shares nothing: run configure or give music folders");
		}
		Launcher launcher = new Launcher(account);
		launcher.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		launcher.http.createContext("/", launcher::handle);
		launcher.http.setExecutor(Executors.newCachedThreadPool());
		launcher.http.start();
		return launcher;
	}

	public KJBService getService() {
		return service;
	}

	/**
	 * Joins a client to the server in this process, as the host's network joins two peers: the server
	 * sees the client as a new peer thread, and the values each side sets on its node reach the other.
	 * @param client takes the server's values, with the node the client knows the server by
	 * @return the node the client knows the server by: its values go to the server
	 */
	public BroadcastNode connect(final BroadcastNode.Receiver client) {
		final BroadcastNode peer = new BroadcastNode(2 + connections++, System.getProperty("user.name"));
		final BroadcastNode server = new BroadcastNode(service.api.getServerThreadID(), System.getProperty("user.name"));
		service.api.addPeer(peer);
		peer.setReceiver((node, value) -> client.receive(server, value));
		server.setReceiver((node, value) -> service.parseData(peer, value));
		service.threadAdded(peer, peer.getThreadID());
		return server;
	}

	/** The host's window of a client or of the sharing wizard: a frame whose content is a skin window. */
	private static final class ClientWindow extends JFrame implements SkinFrame {
		private final SkinWindow content = new SkinWindow();

		ClientWindow(String title) {
			super(title);
			setContentPane(content);
		}

		public JFrame getFrame() {
			return this;
		}

		public SkinWindow getSkinContentPane() {
			return content;
		}
	}

	/**
	 * Opens a client window joined to this server: KJBClient fills its panel.
	 */
	public JFrame openClient() throws Exception {
		final KJBClient client = this.client = new KJBClient();
		final BroadcastNode server = connect((node, value) -> client.parseData(node, value));
		client.api = new ClientAPI(new BroadcastNode(2 + connections, System.getProperty("user.name")));
		client.api.setAccountPath(service.api.getAccountPath());
		client.api.resource = service.getResourceSession();
		final ClientWindow frame = new ClientWindow(service.getName());
		final JPanel panel = new JPanel(null);
		frame.content.add(panel);
		frame.content.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				panel.setBounds(0, 0, frame.content.getWidth(), frame.content.getHeight());
			}
		});
		frame.setSize(900, 600);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				client.closeClient();
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			client.initializeClient(server, panel, new PeerServiceDescriptor(service.getClientVersion(), service.configurationData));
			client.initializeSearchCriteria();
			frame.setVisible(true);
		});
		return frame;
	}

	/**
	 * Opens the host's sharing wizard for the account's Jukebox: the service's page shows the stored
	 * choices; OK stores what the page gives (or, when it shares nothing, removes what was stored),
	 * Cancel or closing the window stores nothing.
	 */
	public static JFrame configure(final File account) throws Exception {
		account.mkdirs();
		final File server = new File(account, SERVER_FILE);
		final File configuration = new File(account, CONFIGURATION_FILE);
		final KJBConfiguration service = new KJBConfiguration();
		service.api = new ConfigurationAPI();
		service.api.setAccountPath(account.getAbsolutePath());
		final String[] stored = { Objects.toString(read(server), ""), Objects.toString(read(configuration), "") };
		final ClientWindow frame = new ClientWindow(service.getName());
		SwingUtilities.invokeAndWait(() -> {
			OptionDeclaration[] options = service.getContentShareOptions(stored);
			StringBuilder shares = new StringBuilder(service.getName());
			for (int i = 0; i < options.length; i++) {
				shares.append(0 == i ? ": " : ", ").append(options[i].getText());
			}
			InstancePanel page = new InstancePanel();
			page.setLayout(null);
			InstanceButton ok = new InstanceButton();
			InstanceButton cancel = new InstanceButton();
			place(frame, new InstanceLabel(), "8", "4", "parent.width-16", "20").setText(shares.toString());
			place(frame, page, "0", "28", "parent.width", "parent.height-68");
			place(frame, ok, "parent.width-200", "parent.height-34", "90", "26").setText("OK");
			place(frame, cancel, "parent.width-100", "parent.height-34", "90", "26").setText("Cancel");
			service.initializeContentShare(page);
			service.setContentShareData(stored);
			ok.addActionListener(e -> {
				String[] data = service.getContentShareData();
				try {
					if (null == data) {
						Files.deleteIfExists(server.toPath());
						Files.deleteIfExists(configuration.toPath());
					} else {
						Files.write(server.toPath(), data[0].getBytes(StandardCharsets.UTF_8));
						Files.write(configuration.toPath(), data[1].getBytes(StandardCharsets.UTF_8));
					}
				} catch (IOException ex) {
					throw new IllegalStateException(ex);
				}
				System.out.println(null == data ? "Sharing nothing: " + server + " removed" : "Stored " + server + " and " + configuration);
				closeWizard(service, frame, true);
			});
			cancel.addActionListener(e -> closeWizard(service, frame, false));
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					closeWizard(service, frame, false);
				}
			});
			frame.setSize(600, 480);
			frame.setVisible(true);
		});
		return frame;
	}

	private static <T extends java.awt.Component & InstanceQuery> T place(ClientWindow frame, T widget, String x, String y,
			String width, String height) {
		widget.getComponentBounds().setX(x);
		widget.getComponentBounds().setY(y);
		widget.getComponentBounds().setWidth(width);
		widget.getComponentBounds().setHeight(height);
		frame.content.add(widget);
		return widget;
	}

	private static void closeWizard(KJBConfiguration service, JFrame frame, boolean ok) {
		service.closeContentShare(ok);
		service.closeConfiguration();
		frame.dispose();
	}

	/** The client of the window last opened. */
	public KJBClient getClient() {
		return client;
	}

	public synchronized void close() {
		if (null != http) {
			http.stop(0);
			http = null;
			service.closeService();
		}
	}

	private void handle(final HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Response response = new Response(exchange.getResponseBody()) {
			@Override
			protected void writeHead(String statusLine, List<String[]> headers, long length) throws IOException {
				for (String[] h : headers) {
					if (!h[0].equalsIgnoreCase("Content-Length") && !h[0].equalsIgnoreCase("Connection")) {
						exchange.getResponseHeaders().add(h[0], h[1]);
					}
				}
				int code = Integer.parseInt(statusLine.trim().split(" ")[1]);
				exchange.sendResponseHeaders(code, length < 0 ? 0 : (0 == length ? -1 : length));
			}
		};
		HTTPConnect io = new HTTPConnect(new Request(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
				exchange.getRequestHeaders(), body), response, 0, 0, 0);
		try {
			boolean done = "POST".equals(exchange.getRequestMethod()) ? service.processPost(io) : service.processGet(io);
			if (!done && service.sendingResource(io, uri.getPath().substring(1))) {
				done = service.processResourceRequest(io);
			}
			if (!done) {
				response.commit("HTTP/1.1 404 Not Found", true);
			}
		} finally {
			response.close();
			exchange.close();
		}
	}

	private static String read(File file) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	private static void write(File file, Object bean) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0)) {
			encoder.writeObject(bean);
		}
		Files.write(file.toPath(), out.toByteArray());
	}
}
