package com.teltario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 24 to 29: start and stop, reload, placeholders, statistics, update notice, metrics, languages. */
class ServerJobsTest {

    /**
     * JUnit makes a new empty folder for each test, so a test starts with no plugin data unless it
     * writes some first; a restart inside one test reuses the folder on purpose.
     */
    @TempDir
    Path dir;

    /**
     * A crate file with no config-version and a lower-case icon; the start is expected to migrate
     * it to version 3 with icon BARREL and to place it at world 5,64,5.
     */
    static final String OLD_CRATE = "name: Old\nicon: barrel\nlocations:\n- world,5,64,5\nitems:\n  a:\n    material: DIAMOND\n    chance: 100\n";

    @Test
    void startFillsConfigLoadsAndMigratesCratesAndStopCleansUp() throws Exception {
        // Both files are written before start() so the plugin finds them when it is enabled; the
        // config holds only language and prefix, which lets the test show that missing keys get
        // filled in and given ones are kept.
        TestServer s = new TestServer(dir).file("config.yml", "language: en\nprefix: '&7> '\n").file("crates/old.yml", OLD_CRATE).start();
        try {
            String config = Files.readString(s.dataFile("config.yml"));
            assertTrue(config.contains("particle-enabled: true") && config.contains("messages-tr"), config);
            assertEquals("&7> ", YamlConfiguration.loadConfiguration(s.dataFile("config.yml").toFile()).getString("prefix"));
            YamlConfiguration crate = YamlConfiguration.loadConfiguration(s.dataFile("crates/old.yml").toFile());
            assertEquals(3, crate.getInt("config-version"));
            assertEquals("BARREL", crate.getString("icon"));
            assertTrue(s.log().contains("[TeltaRio] TeltaRio v1.0.0 enabled!"), s.log());

            // run() keeps only the text printed after its call begins, so out holds just the help
            // output of these lines and not the start log.
            String out = s.run("join Alex op", "Alex: /teltario", "tick 20");
            assertTrue(out.contains("/teltario givekey <crate> <player|all> [amount]"), out);
            // The block at the crate's saved location has become the crate's migrated icon, a
            // barrel.
            assertEquals(Bukkit.getWorld("world").getBlockAt(5, 64, 5).getType(), org.bukkit.Material.BARREL);
            assertTrue(EditorJobsTest.hologramNames(s).contains("Old"));
        } finally {
            s.close();
        }
        // The server is closed, but its log and folder can still be read: no hologram names are
        // left, and statistics.yml has been written on stop.
        assertEquals("", EditorJobsTest.hologramNames(s));
        assertTrue(Files.exists(s.dataFile("statistics.yml")));
        assertTrue(s.log().contains("[TeltaRio] TeltaRio disabled."));
    }

    @Test
    void freshStartWritesTheDefaultConfig() throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(s.dataFile("config.yml").toFile());
            // With no config.yml at all, the default language is tr, yet the English message table
            // is still written under messages-en.
            assertEquals("tr", config.getString("language"));
            assertEquals("&cCrate not found: &e%crate%", config.getString("messages-en.crate-not-found"));
            assertTrue(Files.isDirectory(s.dataFile("crates")));
        }
    }

    @Test
    void reloadRereadsConfigAndCratesAndRebuildsHolograms() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            // Per TestServer.placedCrate, this makes a crate named Box with id box and places it
            // at 5 64 5, with Alex online as an op.
            s.placedCrate();
            // The crate file and the config are edited on disk while the plugin runs, so only the
            // reload can make the new values show.
            Files.writeString(s.dataFile("crates/box.yml"),
                    Files.readString(s.dataFile("crates/box.yml")).replace("name: Box", "name: Renamed"));
            Files.writeString(s.dataFile("config.yml"),
                    Files.readString(s.dataFile("config.yml")).replace("language: en", "language: tr"));
            String out = s.run("Alex: /teltario reload");
            // The Turkish reply shows the language change was read again before the reply was
            // sent.
            assertTrue(out.contains("Ayarlar ve kasalar yeniden yuklendi."), out);
            assertEquals("Renamed", s.crate("box").getDisplayName());
            // Holograms are rebuilt under the new name with its colour prefix, and none under the
            // old name is left.
            assertTrue(EditorJobsTest.hologramNames(s).contains("§b§lRenamed"), EditorJobsTest.hologramNames(s));
            assertFalse(EditorJobsTest.hologramNames(s).contains("§b§lBox"));
            // The reloaded crate still opens at its place.
            s.run("Alex: /teltario givekey box Alex 1", "right Alex 5 64 5");
            assertEquals("» Crate Opening", s.title("Alex"));
        }
    }

    @Test
    void placeholdersAnswerCratesOpensAndKeys() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            // Three keys are given and one crate is opened, so afterwards Alex holds 3 - 1 = 2
            // keys and one open is counted.
            s.run("Alex: /teltario givekey box Alex 3", "right Alex 5 64 5", "close Alex");
            assertTrue(s.run("papi parse Alex %teltario_total_crates%").contains("1"));
            String out = s.run("papi parse Alex total=%teltario_total_crates% all=%teltario_global_opened% day=%teltario_global_opened_24h% last=%teltario_global_last_opened% keys=%teltario_keys_box%");
            // The expected values follow from that single open of Box: one crate, one open in
            // total and in the last 24 hours, last opened Box, and two keys left.
            assertTrue(out.contains("total=1 all=1 day=1 last=Box keys=2"), out);
            // Creating "Monkeys Box" gives the id monkeys_box; the placeholder is split only at
            // its first underscore, so the whole "keys_monkeys_box" still reaches the plugin's
            // expansion, and the id's own underscores do not break the lookup.
            s.run("give Alex diamond 1", "Alex: /teltario create Monkeys Box", "click Alex 54 SHIFT_LEFT", "click Alex 53",
                    "Alex: /teltario givekey monkeys_box Alex 3");
            out = s.run("papi parse Alex keys=%teltario_keys_monkeys_box%");
            assertTrue(out.contains("keys=3"), out);
        }
    }

    @Test
    void statisticsKeepOpensAcrossRestarts() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario givekey box Alex 1", "right Alex 5 64 5", "close Alex");
        }
        // The second start has no english() call, because the config written by the first start is
        // still in the folder; every count here must come from saved data.
        try (TestServer s = new TestServer(dir).start()) {
            assertEquals(1, s.plugin().getCrateManager().getTotalOpened());
            assertEquals("Box", s.plugin().getCrateManager().getLastOpenedCrate());
            assertEquals(1, s.plugin().getStatisticsManager().getGlobalTotalOpened());
            assertEquals(1, s.plugin().getStatisticsManager().getGlobalOpenedLast24h());
            // The total is also in stats.yml on disk, not only in memory.
            assertEquals(1, YamlConfiguration.loadConfiguration(s.dataFile("stats.yml").toFile()).getInt("total-opened"));
        }
    }

    @Test
    void metricsStartWithThePlugin() throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            // bStats keeps its own config in plugins/bStats, outside the plugin's folder; enabled
            // and a server id show that metrics started.
            YamlConfiguration bStats = YamlConfiguration.loadConfiguration(dir.resolve("plugins/bStats/config.yml").toFile());
            assertTrue(bStats.getBoolean("enabled"));
            assertNotNull(bStats.getString("serverUuid"));
        }
    }

    @Test
    void languagePicksTheMessagesAndConfigEntriesOverride() throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            String out = s.run("join Alex op", "Alex: /teltario givekey nope Alex");
            // With no config the language is tr, so the crate-not-found reply comes in Turkish.
            assertTrue(out.contains("Kasa bulunamadi: nope"), out);
        }
        // Written between the two starts: English, with only two messages overridden and no prefix
        // set.
        Files.writeString(dir.resolve("plugins/TeltaRio/config.yml"), "language: en\nmessages-en:\n  crate-not-found: 'No such crate %crate%'\n  one-time-error: 'Once only'\n");
        try (TestServer s = new TestServer(dir).start()) {
            String out = s.run("join Alex op", "Alex: /teltario givekey nope Alex");
            assertTrue(out.contains("No such crate nope"), out);
            // getMessage puts the built-in prefix before the configured text and converts it to
            // section-sign colours.
            assertEquals("§8[§bTeltaRio§8] §7Once only", s.plugin().getCrateManager().getMessage("one-time-error"));
            // A key that the config does not override falls back to the built-in English text;
            // getMessageRaw adds no prefix.
            assertEquals("§aRight Click: Open", s.plugin().getCrateManager().getMessageRaw("hologram-open"));
        }
    }

    /** What the update site answers while the update test runs; no answer at all otherwise. */
    static volatile String updateSite;

    @Test
    void newerListedVersionIsToldToOpsWhenTheyJoin() throws Exception {
        // Two releases are offered: a listed 9.9.9 and a newer but unlisted 10.0.0, and only the
        // listed one may be announced.
        updateSite = "[{\"status\":\"listed\",\"version_type\":\"release\",\"date_published\":\"2026-01-01T00:00:00Z\","
                + "\"version_number\":\"9.9.9\",\"id\":\"x\",\"name\":\"Release 9.9.9\"},"
                + "{\"status\":\"unlisted\",\"version_type\":\"release\",\"date_published\":\"2026-02-01T00:00:00Z\","
                + "\"version_number\":\"10.0.0\",\"id\":\"y\",\"name\":\"Hidden 10\"}]";
        // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in the same
        // JVM, so the handler stays for every later https connection. It reads updateSite on each
        // connection, and when that is null it fails with an IOException, so tests run without a
        // network.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The field is read once into a local, so the connection returned below serves
                // exactly the text that was checked for null.
                String json = updateSite;
                if (json == null) throw new IOException("no network here");
                // HttpURLConnection is abstract; only connect, disconnect and usingProxy have to
                // be given, and the response code and body are fixed to a successful answer.
                return new HttpURLConnection(url) {
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                    @Override public int getResponseCode() { return 200; }
                    @Override public InputStream getInputStream() {
                        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
        try (TestServer s = new TestServer(dir).start()) {
            // Bob joins without op and Alex with op; the ticks let the scheduled update check run
            // before the output is read.
            String out = s.run("tick 1", "join Bob", "join Alex op", "tick 40");
            assertTrue(out.contains("[Alex] [TeltaRio] New version available: \"Release 9.9.9\" [Update]"), out);
            assertFalse(out.contains("[Bob] [TeltaRio] New version"), out);
            assertFalse(out.contains("Hidden 10"), out);
        } finally {
            // Cleared even when the test fails, so the handler that stays installed gives later
            // tests no answer.
            updateSite = null;
        }
    }
}
