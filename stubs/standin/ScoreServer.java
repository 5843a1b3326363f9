package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the game's score server (Zenravo.scoreUrl, /sys/scorehandler/scorehandler.asp).
 * command=login keeps a nickname's best score for a game and answers OK; command=top10 answers the
 * game's ten best as name:score entries joined by ';', best first, places no score fills yet as
 * PLAYERn:00. Scores live as long as the server runs.
 */
class ScoreServer implements HttpHandler {
	private final Map<String, Map<String, Integer>> games = new HashMap<>();

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int equals = pair.indexOf('=');
			query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		Map<String, Integer> scores = games.computeIfAbsent(query.get("game"), game -> new HashMap<>());
		if ("login".equals(query.get("command"))) {
			scores.merge(query.get("nickname"), Integer.valueOf(query.get("score")), Math::max);
			StandIns.send(exchange, 200, "OK");
		} else if ("top10".equals(query.get("command"))) {
			List<Map.Entry<String, Integer>> best = new ArrayList<>(scores.entrySet());
			best.sort((a, b) -> b.getValue() - a.getValue());
			StringBuilder top = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				top.append(i == 0 ? "" : ";");
				top.append(i < best.size() ? best.get(i).getKey() + ":" + best.get(i).getValue() : "PLAYER" + (i + 1) + ":00");
			}
			StandIns.send(exchange, 200, top.toString());
		} else {
			StandIns.send(exchange, 400, "ERROR");
		}
	}
}
