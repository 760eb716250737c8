/*
 * Checks the update notice against a local HTTPS server: it makes a self-signed key with keytool,
 * trusts that key for every HttpsURLConnection in the JVM, and points the plugin at the server
 * through a system property. The plugin is then started in separate folders for a differing
 * version, the same version and a stopped server, checking the console and an op's chat each time.
 */
package com.zalsano.staffsummoner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import consolehost.ConsoleHost;
import consolehost.UpdateServer;

/** The update check against the stand-in update server on this machine. */
class UpdateCheckTest {

	static final String NOTICE = "§b§lStaffSummoner §r§cThere is a new update available.";

	@TempDir
	File folder;

	/** Starts the plugin in a folder of its own, lets the check run, and has an op join. */
	ConsoleHost startAndJoinOp(String name) throws Exception {
		// A folder per host gives each plugin a fresh data folder and config.
		ConsoleHost host = new ConsoleHost(new File(folder, name));
		host.start(getClass().getClassLoader());
		// The host's scheduler runs even asynchronous tasks on its own tick, so one tick lets the
		// check run before the op joins.
		host.handle("wait 1");
		host.handle("join Ann op");
		return host;
	}

	@Test
	void noticeOnlyWhenTheServerAnswersAnotherVersion() throws Exception {
		File keys = new File(folder, "update.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keys)) {
			trusted.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, trust.getTrustManagers(), null);
		// Changes the default for all later HttpsURLConnections in this JVM, including the
		// plugin's own.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		Map<String, String> versions = new HashMap<>();
		// Port 0 lets the system pick a free port; the map is read on each request, so changing it
		// later changes the answer.
		HttpsServer server = UpdateServer.start(0, keys, "changeit", versions);
		String url = System.getProperty("staffsummoner.update-url");
		System.setProperty("staffsummoner.update-url",
				"https://localhost:" + server.getAddress().getPort() + "/legacy/update.php?resource=80936");
		try {
			versions.put("80936", "0.1-other");
			ConsoleHost host = startAndJoinOp("other");
			assertTrue(host.out.contains(NOTICE + " Update: §7https://www.spigotmc.org/resources/staff-summoner.80936/updates"));
			assertTrue(host.out.stream().anyMatch(line -> line.startsWith("[Ann] " + NOTICE)));

			// The server now answers the plugin's own version from plugin.yml, so no notice may
			// appear.
			versions.put("80936", (String) ConsoleHost.readYaml(getClass().getResourceAsStream("/plugin.yml")).get("version"));
			host = startAndJoinOp("same");
			assertFalse(host.out.stream().anyMatch(line -> line.contains(NOTICE)));
		} finally {
			server.stop(0);
			System.setProperty("staffsummoner.update-url", url);
		}
		// With the server stopped the check fails, yet the plugin reports it and stays enabled.
		ConsoleHost host = startAndJoinOp("none");
		assertTrue(host.out.contains("[StaffSummoner] Failed to check the update."));
		assertTrue(host.isEnabled());
	}
}
