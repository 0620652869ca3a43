/*
 * Drives Client.main with user-style arguments against a loopback ServerSocket, then reads private
 * fields by reflection to check the connection, the window, sending, display of incoming lines and
 * disabling. Helpers run in order: server binds, start calls main, takes the static myHandler and
 * accepts the connection. Handlers and sockets go into shared lists so tearDown can disable, close
 * and dispose everything after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

// Each job through Client.main, as a user starts it; a ServerSocket on loopback plays the chat server.
public class ClientTest {
	private final List<ioHandler> handlers = new ArrayList<ioHandler>();
	private final List<AutoCloseable> sockets = new ArrayList<AutoCloseable>();

	/**
	 * Passing null for o reads a static field, as start does for Client's myHandler.
	 */
	private static Object get(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private ServerSocket server(int port) throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; binding to
		// loopback keeps the test off the network.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		// With this timeout, accept throws SocketTimeoutException instead of hanging when the
		// client never connects.
		server.setSoTimeout(5000);
		sockets.add(server);
		return server;
	}

	// Starts the client as main does and returns the socket the server accepted from it.
	private Socket start(ServerSocket server, String... args) throws Exception {
		Client.main(args);
		// Read right after main returns, so the last entry is the handler main just built;
		// handler() relies on this.
		handlers.add((ioHandler) get(Client.class, null, "myHandler"));
		Socket s = server.accept();
		s.setSoTimeout(5000);
		sockets.add(s);
		return s;
	}

	private ioHandler handler() {
		return handlers.get(handlers.size() - 1);
	}

	private Client chat() throws Exception {
		return (Client) get(ioHandler.class, handler(), "myChat");
	}

	@After
	public void tearDown() throws Exception {
		// Handlers first, then sockets, then every Frame still open, so no window or connection
		// leaks into the next test.
		for (ioHandler h : handlers)
			h.disable();
		for (AutoCloseable s : sockets)
			s.close();
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void startConnectsAndOpensTheWindow() throws Exception {
		connected();
		assertTrue(chat().isVisible());
		assertEquals("Quick-e-chat", chat().getTitle());

		// Port 2000 with no arguments and with only a host shows the port main uses when none is
		// given.
		ServerSocket standard = server(2000);
		start(standard);
		start(standard, "localhost");

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Client.main(new String[] { "localhost", "2000", "extra" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Invalid arguments, exiting"));
		// Half a second without a connection is taken as proof that three arguments opened none.
		standard.setSoTimeout(500);
		try {
			standard.accept().close();
			fail("three arguments connected");
		} catch (SocketTimeoutException expected) {
		}

		// No server at that port, or no such host: main returns and the handler ends without a crash.
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// Exceptions on the handler's own thread would not fail the test, so a default handler
		// collects them for the check below.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			// Binding then closing yields a loopback port that should refuse connections.
			ServerSocket closed = server(0);
			closed.close();
			Client.main(new String[] { "localhost", String.valueOf(closed.getLocalPort()) });
			Client.main(new String[] { "no.such.host.invalid" });
			// Gives both background attempts time to fail before the default handler is removed.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// Comparing the text with "[]" makes a failure print the exceptions caught.
		assertEquals("[]", crashes.toString());
	}

	// Starts a client on a free port, as a user giving host and port.
	private Socket connected() throws Exception {
		ServerSocket server = server(0);
		return start(server, "localhost", String.valueOf(server.getLocalPort()));
	}

	@Test
	public void enterSendsTheNamedLineAndEmptiesTheBar() throws Exception {
		Socket s = connected();
		final JTextField name = (JTextField) get(Client.class, chat(), "namn");
		final JTextField bar = (JTextField) get(Client.class, chat(), "messageBar");
		// invokeAndWait runs this on the event thread and returns after the bar's listeners
		// finish, so the empty-bar check sees their result.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				name.setText("ann");
				bar.setText("hello there");
				bar.postActionEvent();
			}
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		assertEquals("<ann>: hello there", in.readLine());
		assertEquals("", bar.getText());
	}

	@Test
	public void eachLineFromTheServerAppearsInTheChatWindow() throws Exception {
		Socket s = connected();
		JTextArea window = (JTextArea) get(Client.class, chat(), "chatWindow");
		s.getOutputStream().write("first\nsecond\n".getBytes());
		// Polls every 50 ms for up to five seconds, since lines are appended on another thread.
		for (long end = System.currentTimeMillis() + 5000; !window.getText().equals("first\nsecond\n")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertEquals("first\nsecond\n", window.getText());
	}

	@Test
	public void disableClosesTheConnection() throws Exception {
		Socket s = connected();
		handler().disable();
		// -1 is end of stream, so disable closed the client's end of the socket.
		assertEquals(-1, s.getInputStream().read());
	}
}
