package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the web service (…/services/GetService/<Method> and …/video/<Method>), the update
 * download and the SMS provider, on this machine. Each method answers from the Store, in the
 * form the app's handler for it reads, a tenth of a second later as over a real network.
 */
public class WebService {
	public static final String SERVICES = "/IntelligentAgriculturalSystem/services/GetService/";
	public static final String VIDEO = "/IntelligentAgriculturalSystem/video/";
	public static final String APK = "/updates/acme_monitor_Android.apk";
	public static final String SMS = "/sms/send";
	private final Map<String, Function<Map<String, String>, String>> methods = new HashMap<>();
	private final HttpServer server;

	public WebService() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Adds a method, under the services or the video path. */
	public void method(String name, Function<Map<String, String>, String> method) {
		methods.put(name, method);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		int status = 200;
		synchronized (StandIn.store()) {
			if (path.equals(APK)) {
				body = ("stand-in update package of version " + StandIn.store().appVersion + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals(SMS)) {
				body = Accounts.sms(query).getBytes(StandardCharsets.UTF_8);
			} else if ((path.startsWith(SERVICES) || path.startsWith(VIDEO)) && methods.containsKey(name)) {
				body = methods.get(name).apply(query).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "no such method".getBytes(StandardCharsets.UTF_8);
			}
		}
		Host.pause(100); // a reply takes its time on a real network
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
