package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the purchase lock's licence server (connect.BaseUrl, /u2.aspx?KEY=U&ID=...&DEVICE=...).
 * A licence server cannot be had here, so it always refuses: it answers "false".
 */
class LockServer implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		StandIns.send(exchange, 200, "false");
	}
}
