/*
 * Stand-in of the payment report server, for local runs and tests only: the real server can't be
 * had here. It answers GET /trans/retrieveReportFile.do over HTTPS on 127.0.0.1 with the self-signed
 * certificate in stubs/payreport.p12 (run from the project root).
 *
 *   java stubs/payreport/ReportServer.java <data dir> [port...]     (default port 48311)
 *
 * <data dir>/sessionkeys.properties holds SID=session key; a request whose RHASH is not the SHA-256
 * hex of RDATE+SID+session key+TDATETIME gets 403. Otherwise <data dir>/<SID><RTYPE><RDATE>.csv
 * (UTF-8 on disk) is sent encoded as EUC-KR, or 404 when there is none.
 */
package payreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReportServer {

	static final String KEYSTORE = "stubs/payreport.p12";
	static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java stubs/payreport/ReportServer.java <data dir> [port...]");
			System.exit(2);
		}
		Path dataDir = Paths.get(args[0]);
		if (args.length == 1) {
			start(dataDir, 48311);
		}
		for (int idx = 1; idx < args.length; idx++) {
			start(dataDir, Integer.parseInt(args[idx]));
		}
	}

	public static HttpsServer start(Path dataDir, int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/trans/retrieveReportFile.do", exchange -> {
			try {
				answer(exchange, dataDir);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, new byte[0]);
			}
		});
		server.start();
		System.out.println("report server stand-in on https://127.0.0.1:" + port + ", data " + dataDir);
		return server;
	}

	static void answer(HttpExchange exchange, Path dataDir) throws Exception {
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 405, new byte[0]);
			return;
		}
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String date = q.get("RDATE"), sid = q.get("SID"), type = q.get("RTYPE");

		Properties keys = new Properties();
		try (InputStream in = Files.newInputStream(dataDir.resolve("sessionkeys.properties"))) {
			keys.load(in);
		}
		String key = sid == null ? null : keys.getProperty(sid);
		if (key == null || !sha256Hex(date + sid + key + q.get("TDATETIME")).equals(q.get("RHASH"))) {
			send(exchange, 403, "forbidden".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		Path report = dataDir.resolve(sid + type + date + ".csv");
		if (!Files.isRegularFile(report)) {
			send(exchange, 404, "no report".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		String body = Files.readString(report, StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=EUC-KR");
		send(exchange, 200, body.getBytes(Charset.forName("EUC-KR")));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String sha256Hex(String text) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
