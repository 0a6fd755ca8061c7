package ro.ui.pttdroid;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** The network-ID log-ins' status list (unpwActivity, unpwActivity1): a reply in several lines is read whole, and a portal that
 * accepts but never answers lets the log-in go on after the read time-out. */
public class NetIdUserDefTest extends ServerJobs {
	static {
		System.setProperty("no.standins", "true");
	}

	@Test
	public void statusesFromSeveralLinesAndASilentPortal() throws Exception {
		App.start();
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/", x -> {
			byte[] b = "[{\"name\":\"Available\",\"tla\":\"AVL\",\"position\":10},\r\n{\"name\":\"Busy\",\"tla\":\"BSY\",\"position\":11}]\r\n".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		web.start();
		Main.serverBaseUrl = "http://127.0.0.1:" + web.getAddress().getPort();
		unpwActivity.loadUserDefinitions(null);
		assertEquals("[Available, Busy]", Main.statusCodes.toString());
		Main.statusCodes.clear();
		unpwActivity1.loadUserDefinitions2();
		assertEquals("[Available, Busy]", Main.statusCodes.toString());
		web.stop(0);

		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Main.serverBaseUrl = "http://127.0.0.1:" + silent.getLocalPort();
			Thread a = new Thread(() -> unpwActivity.loadUserDefinitions(null)), b = new Thread(unpwActivity1::loadUserDefinitions2);
			a.start();
			b.start();
			a.join(20000);
			b.join(20000);
			assertFalse(a.isAlive() || b.isAlive());
		}
	}
}
