package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-ins for the two servers the game calls, which cannot be had here, in one small
 * HTTP server on loopback, and points the JVM's HTTP proxy at it: the code's URLs stay as they are.
 * main then opens the phone window with the MIDlet it is given.
 */
public class StandIns {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sys/scorehandler/scorehandler.asp", new ScoreServer());
		server.createContext("/u2.aspx", new LockServer());
		server.start();
		// The one place that names this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		start(0);
		org.microemu.app.Main.main(args);
	}
}
