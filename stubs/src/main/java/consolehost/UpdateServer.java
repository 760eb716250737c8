/*
 * Serves fixed versions over HTTPS on localhost only: main reads port, keystore and password, then
 * ID=VERSION pairs; start uses one password for store and key and answers every path, where the
 * last resource= part in a query wins.
 */
package consolehost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the plugins' update server, on this machine: over HTTPS, a GET whose query holds
 * resource=ID is answered with the latest version of that resource as plain text, or 404 for an id
 * it does not serve. Arguments: PORT KEYSTORE PASSWORD ID=VERSION...
 */
public class UpdateServer {

	public static HttpsServer start(int port, File keyStore, String password, Map<String, String> versions)
			throws Exception {
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String version = null;
			String query = exchange.getRequestURI().getQuery();
			for (String part : (query == null ? "" : query).split("&")) {
				if (part.startsWith("resource=")) {
					version = versions.get(part.substring("resource=".length()));
				}
			}
			byte[] body = (version == null ? "No such resource" : version).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> versions = new HashMap<>();
		for (int i = 3; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			versions.put(pair[0], pair[1]);
		}
		HttpsServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], versions);
		System.out.println("Update server at https://localhost:" + server.getAddress().getPort() + "/ serving " + versions);
	}
}
