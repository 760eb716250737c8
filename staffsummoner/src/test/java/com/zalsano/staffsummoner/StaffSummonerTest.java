/*
 * Exercises the plugin end to end inside the console host: each test starts it in a fresh
 * temporary server folder, optionally with config lines written first, then feeds text lines for
 * joins, quits, commands, clicks and waits, and asserts on the lines the host records in out.
 * Every helper works on the host made by the latest start, so start or request must run first in
 * each test. Ticks take no real time here, so tests that let a countdown in seconds run out also
 * sleep.
 */
package com.zalsano.staffsummoner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import consolehost.ConsoleHost;

/** Each job of the plugin, run in the console host as the host starts the plugin. */
class StaffSummonerTest {

	@TempDir
	File folder;
	/**
	 * Replaced by each start; JUnit makes a new test instance per test, so hosts are never shared
	 * between tests.
	 */
	ConsoleHost host;

	/** Starts the plugin with these lines as the config.yml of its data folder, if any. */
	void start(String... config) throws Exception {
		// With no lines nothing is written, and the plugin creates its own default config.yml,
		// which the first test checks.
		if (config.length > 0) {
			writeConfig(config);
		}
		// Building the host also makes it the Bukkit server for the plugin's static calls.
		host = new ConsoleHost(folder);
		// The test class loader supplies both plugin.yml and the plugin's main class.
		host.start(getClass().getClassLoader());
	}

	void writeConfig(String... lines) throws Exception {
		File data = new File(folder, "plugins/StaffSummoner");
		// Files.write does not create parent folders, so the data folder is made first.
		data.mkdirs();
		Files.write(new File(data, "config.yml").toPath(), Arrays.asList(lines));
	}

	void run(String... lines) {
		for (String line : lines) {
			host.handle(line);
		}
	}

	/** The lines printed from the mark on. */
	List<String> since(int mark) {
		// A view backed by out; adding lines afterwards makes an old view fail, so call this
		// afresh after each run.
		return host.out.subList(mark, host.out.size());
	}

	/**
	 * Matches a substring anywhere in a line, so one message can be found under any player prefix.
	 */
	boolean saw(String text) {
		return host.out.stream().anyMatch(line -> line.contains(text));
	}

	long count(String text) {
		return host.out.stream().filter(line -> line.contains(text)).count();
	}

	/** Bob asks Sam to come. */
	void request(String... config) throws Exception {
		start(config);
		// Sam is the only other staffer online, so his head fills slot 0 of Bob's menu and the
		// click sends the request to him.
		run("join Bob ss.use", "join Sam ss.use ss.staffer", "Bob /ss", "click Bob 0");
	}

	@Test
	void startWritesConfigRegistersEventsAndStopSaysOff() throws Exception {
		start();
		assertEquals("§bStaffSummoner ON", host.out.get(0));
		assertTrue(Files.readAllLines(new File(folder, "plugins/StaffSummoner/config.yml").toPath())
				.contains("use-permissions: true"));
		run("join Ann op");
		assertTrue(saw("[Ann] §b§lStaffSummoner §r§cThere is a new update available."));
		run("stop");
		assertEquals("§cStaffSummoner OFF", host.out.get(host.out.size() - 1));
	}

	@Test
	void menuShowsOtherStaffersToPlayersWithUse() throws Exception {
		start();
		run("join Bob ss.use ss.staffer", "join Sam ss.staffer", "join Tom ss.staffer", "join Eve");
		int mark = host.out.size();
		// The console's /staffsummoner must print nothing, so the one line after the mark is Bob's
		// menu.
		run("/staffsummoner", "Bob /ss");
		assertEquals(1, since(mark).size());
		String menu = since(mark).get(0);
		assertTrue(menu.startsWith("Bob opened §9Summon a staffer\n  slot 0: PLAYER_HEAD owner Sam, name §aSam, lore [§7Click"));
		assertTrue(menu.contains("slot 1: PLAYER_HEAD owner Tom"));
		assertFalse(menu.contains("owner Bob"));
		run("Eve /ss");
		assertEquals("[Eve] §cYou do not have permission to do that.", host.out.get(host.out.size() - 1));
	}

	@Test
	void clickSendsOneRequestAtATime() throws Exception {
		request();
		assertTrue(saw("[Bob] hears UI_BUTTON_CLICK at (10.0, 64.0, 0.0)"));
		assertTrue(saw("[Sam] §eBob asks you to come. Answer with /ss accept or /ss deny [reason] within 30 seconds."));
		assertTrue(saw("[Bob] §eYour request was sent to Sam."));
		assertTrue(saw("Bob closed the inventory"));
		run("join Tom ss.staffer", "Bob /ss");
		// While Sam holds Bob's request his head leaves the menu, so Tom, the only staffer left,
		// takes slot 0.
		assertFalse(host.out.get(host.out.size() - 1).contains("owner Sam"));
		int mark = host.out.size();
		// Bob already has a request pending, so neither click may reach Tom, and no " took " line
		// anywhere means every head click is cancelled.
		run("click Bob 0", "click Bob 5");
		assertFalse(since(mark).stream().anyMatch(line -> line.startsWith("[Tom]")));
		assertFalse(saw(" took "));
	}

	@Test
	void requestExpiresOrIsDeniedWhenTheStafferLeaves() throws Exception {
		// Ticks take no real time here, so the test sleeps through the one-second countdown itself
		// and then runs 20 ticks for the expiry to be reported.
		request("seconds-countdown-to-accept-teleport: 1");
		Thread.sleep(1000);
		run("wait 20");
		assertTrue(saw("[Sam] §cThe teleport request has expired."));
		assertTrue(saw("[Bob] §cThe teleport request has expired."));
		run("Bob /ss");
		assertTrue(host.out.get(host.out.size() - 1).contains("owner Sam"));
		// After expiry Sam can be picked again; this time Sam quits while the request waits, and
		// Bob is told.
		run("click Bob 0", "quit Sam", "wait 20");
		assertTrue(saw("[Bob] §cThe request of"));
	}

	@Test
	void acceptTeleportsTheStafferAfterTheEffect() throws Exception {
		request();
		run("Sam /ss accept");
		assertTrue(saw("[Sam] §aTeleporting to Bob..."));
		assertTrue(saw("sound BLOCK_END_PORTAL_SPAWN at (10.0, 64.0, 0.0)"));
		// Bob joined first, so he stands at (10, 64, 0) and Sam at (20, 64, 0); during these 64
		// ticks particles spawn in 13 of them, one line each, and no teleport happens yet.
		run("wait 64");
		assertEquals(13, count("CRIT_MAGIC near (13.5, 64.0, 0.0)"));
		assertFalse(saw("teleported"));
		run("wait 1", "Sam /ss accept");
		assertTrue(saw("Sam teleported to (10.0, 64.0, 0.0)"));
		assertTrue(saw("[Sam] §cYou have no request to answer."));
		// A request made before the settled one's countdown would have run again stands, and a
		// second accept teleports once.
		run("join Tom ss.use", "Tom /ss", "click Tom 0", "wait 20");
		// Still 13: Tom's pending request spawns no particles while it only waits.
		assertEquals(13, count("CRIT_MAGIC"));
		run("Sam /ss accept", "Sam /ss accept", "wait 65");
		// Tom joined third, so he stands at (30, 64, 0); two accepts still give a single teleport.
		assertEquals(1, count("Sam teleported to (30.0, 64.0, 0.0)"));
		assertFalse(saw("Exception"));
		run("Bob /ss", "click Bob 0", "quit Bob", "Sam /ss accept");
		assertTrue(saw("[Sam] §cBob is no longer online."));
	}

	@Test
	void denyTellsBothWithTheReasonAndEndsTheCountdown() throws Exception {
		request("seconds-countdown-to-accept-teleport: 1");
		// The deny comes before the effect ends, so even after the one-second countdown and 65
		// ticks there is neither an expiry nor a teleport.
		run("Sam /ss accept", "Sam /ss deny busy");
		assertTrue(saw("[Sam] §cThe request of Bob was denied. busy"));
		// Both players get the same text, naming Bob as the requester, followed by the reason.
		assertTrue(saw("[Bob] §cThe request of Bob was denied. busy"));
		Thread.sleep(1000);
		run("wait 65", "Sam /ss deny");
		assertFalse(saw("expired"));
		assertFalse(saw("teleported"));
		assertTrue(saw("[Sam] §cYou have no request to answer."));
	}

	@Test
	void helpShowsReloadToAdmins() throws Exception {
		start();
		run("join Bob ss.use", "join Ann ss.use ss.admin", "Bob /ss help", "Ann /ss help");
		// The last three lines: Bob sees one help line and Ann, holding ss.admin, two.
		assertEquals(Arrays.asList("[Bob] /staffsummoner : Open the GUI", "[Ann] /staffsummoner : Open the GUI",
				"[Ann] /staffsummoner reload : Config reload"), since(host.out.size() - 3));
	}

	@Test
	void reloadReadsTheChangedTitle() throws Exception {
		start();
		writeConfig("title-gui: '&4Staff'");
		// Bob has no ss.admin, so only the console's reload may succeed: the message appears once,
		// as the final line, without a player prefix.
		run("join Bob ss.use", "join Sam ss.use ss.staffer", "Bob /ss reload", "/ss reload");
		assertEquals(1, count("Config Reloaded!"));
		assertEquals("§aConfig Reloaded!", host.out.get(host.out.size() - 1));
		run("Bob /ss", "click Bob 0");
		assertTrue(saw("Bob opened §4Staff\n"));
		assertTrue(saw("[Sam] §eBob asks you to come."));
	}

	@Test
	void quittingDropsPendingEntries() throws Exception {
		request();
		// Bob's quit drops his pending request, so a fresh one reaches Sam again; Sam's quit does
		// the same from the staffer's side.
		run("quit Bob", "wait 20", "join Bob ss.use", "Bob /ss", "click Bob 0");
		assertEquals(2, count("[Sam] §eBob asks you to come."));
		run("quit Sam", "wait 20", "join Sam ss.use ss.staffer", "Bob /ss", "click Bob 0");
		assertEquals(3, count("[Sam] §eBob asks you to come."));
	}

	@Test
	void withoutPermissionsAnyoneOpensAndOpsAnswer() throws Exception {
		start("use-permissions: false");
		// With use-permissions off, Bob opens the menu with no permissions at all, while the op
		// Sam is offered as a staffer; Bob's reload and accept must not take effect.
		run("join Bob", "join Sam op", "Bob /ss", "click Bob 0", "Bob /ss reload", "Bob /ss accept", "Bob /ss help");
		assertTrue(saw("[Sam] §eBob asks you to come."));
		assertEquals("[Bob] /staffsummoner : Open the GUI", host.out.get(host.out.size() - 1));
		run("Sam /ss help", "Sam /ss accept");
		assertTrue(saw("[Sam] /staffsummoner reload : Config reload"));
		assertTrue(saw("[Sam] §aTeleporting to Bob..."));
		assertFalse(saw("Config Reloaded!"));
	}

	@Test
	void invalidSoundFallsBackAndTellsAdmins() throws Exception {
		start("sound-click-head-gui: NO_SUCH_SOUND");
		run("join Bob ss.use", "join Ann op", "join Sam ss.use ss.staffer", "Bob /ss", "click Bob 1");
		// Ann is an op and so holds ss.staffer, heading Bob's menu at slot 0; slot 1 is Sam, and
		// Bob, not an admin, gets no warning about the sound.
		assertTrue(saw("[Bob] hears ENTITY_VILLAGER_NO at"));
		assertFalse(saw("[Bob] §cYou set an Invalid Sound"));
		run("join Tom ss.staffer", "Ann /ss", "click Ann 0");
		// Ann, an op, gets the invalid-sound warning when her own click plays the fallback sound.
		assertTrue(saw("[Ann] §cYou set an Invalid Sound"));
	}
}
