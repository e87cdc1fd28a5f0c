/*
 * Drives the admin editor screens through a scripted TestServer. Each test starts a fresh server
 * in its own temp directory and feeds run() lines: joins, gives, chat lines, slash commands,
 * raw-slot clicks with a click type, and ticks. It then checks screen titles, slot items, the live
 * Crate objects and the YAML files under the data folder. Most tests begin with placedCrate(),
 * which leaves a crate with id box whose block the tests reach at 5, 64, 5. run() returns the
 * captured output so tests can search it for messages.
 */
package com.teltario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltario.crate.Crate;
import com.teltario.gui.animation.AnimationType;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 9 and 12 to 15: the admin's screens. */
class EditorJobsTest {

    /**
     * A new directory per test keeps crate files written by one test out of every other test.
     */
    @TempDir
    Path dir;

    /**
     * Two stacks are shift-clicked up from the player's inventory at raw slots 54 and 55, under
     * the 54-slot create screen, and slot 53 confirms. The 100 percent is spread over two rewards,
     * so each gets 50. The name "Legendary Box" becomes the id legendary_box. The crate item lands
     * in inventory slot 0 and the screen closes.
     */
    @Test
    void createScreenMakesTheCrateFileAndGivesTheCrateItem() throws Exception {
        // Try-with-resources shuts the server down even when an assertion fails part way.
        try (TestServer s = new TestServer(dir).english().start()) {
            String out = s.run("join Alex op", "give Alex diamond 2", "give Alex gold_ingot 1",
                    "Alex: /teltario create Legendary Box");
            assertEquals("Create Crate: Legendary Box", s.title("Alex"));
            // The output is appended so the creation message can come from either batch of lines.
            out += s.run("click Alex 54 SHIFT_LEFT", "click Alex 55 SHIFT_LEFT", "click Alex 53");

            assertTrue(out.contains("Legendary Box crate created! (ID: legendary_box)"), out);
            // The file numbers rewards from 1, so items.1 is the diamond stack and items.2 the
            // gold.
            YamlConfiguration file = YamlConfiguration.loadConfiguration(s.dataFile("crates/legendary_box.yml").toFile());
            assertEquals(50.0, file.getDouble("items.1.chance"));
            assertEquals("DIAMOND", file.getString("items.1.material"));
            assertEquals(50.0, file.getDouble("items.2.chance"));
            assertEquals(Material.CHEST, s.player("Alex").getInventory().getItem(0).getType());
            assertEquals("legendary_box", s.plugin().getCrateManager().getCrateIdFromCrateItem(s.player("Alex").getInventory().getItem(0)));
            // A CRAFTING top inventory means no plugin screen is open, only the player's own
            // inventory view.
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());
        }
    }

    /**
     * Confirming with no rewards keeps the create screen open and makes nothing. Slot 45 then
     * cancels and closes the screen, even after a reward was added.
     */
    @Test
    void createScreenRefusesAnEmptyConfirmAndCancels() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.run("join Alex op", "Alex: /teltario create Empty", "click Alex 53");
            assertEquals("Create Crate: Empty", s.title("Alex"));
            assertTrue(s.plugin().getCrateManager().getCrates().isEmpty());

            s.run("give Alex diamond 1", "click Alex 54 SHIFT_LEFT", "click Alex 45");
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());
            assertTrue(s.plugin().getCrateManager().getCrates().isEmpty());
        }
    }

    /**
     * The right-click opens the box with the given key, which feeds the statistics in slot 13. The
     * opening screen it brings up is closed before the editor command runs.
     */
    @Test
    void editorShowsMenusAndLiveStatisticsAndCloses() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario givekey box Alex 1", "right Alex 5 64 5", "close Alex", "Alex: /teltario editor");
            assertEquals("TeltaRio Editor", s.title("Alex"));
            // The lore lines are joined with "|" so one assertion can search them all, and the
            // message shows the whole lore on failure.
            String stats = String.join("|", s.slot("Alex", 13).getItemMeta().getLore());
            assertTrue(stats.contains("Total Crates: §e1"), stats);
            assertTrue(stats.contains("Opened (24h): §e1"), stats);
            assertTrue(stats.contains("Last Opened: §eBox"), stats);
            // Slots 11 and 15 are the crate-list and key-list buttons that later tests click.
            assertEquals(Material.PLAYER_HEAD, s.slot("Alex", 11).getType());
            assertEquals(Material.PLAYER_HEAD, s.slot("Alex", 15).getType());

            // Slot 22 closes the editor.
            s.run("click Alex 22");
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());
        }
    }

    /**
     * "Crates (1/1)" is page 1 of 1. Slot 10 holds the first entry: a left click hands out its
     * crate item, and a right click opens its settings.
     */
    @Test
    void crateListGivesTheCrateItemOrOpensSettings() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11");
            assertEquals("Crates (1/1)", s.title("Alex"));
            String out = s.run("click Alex 10");
            assertTrue(out.contains("Box crate added to your inventory."), out);
            assertEquals(1, s.count("Alex", Material.CHEST));

            s.run("click Alex 10 RIGHT");
            assertEquals("Crate Settings: Box", s.title("Alex"));
        }
    }

    /**
     * A plain click on an entry gives one key. Shift-left and right-click both open the amount
     * screen; slot 49 goes back between them.
     */
    @Test
    void keyListGivesAKeyOrOpensTheAmountScreen() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 15");
            assertEquals("Keys (1/1)", s.title("Alex"));
            s.run("click Alex 10");
            assertEquals(1, s.count("Alex", Material.TRIPWIRE_HOOK));

            s.run("click Alex 10 SHIFT_LEFT");
            assertEquals("Key Amount: Box", s.title("Alex"));
            s.run("click Alex 49", "click Alex 10 RIGHT");
            assertEquals("Key Amount: Box", s.title("Alex"));
            // Slots 20 to 24 show the amounts 1, 5, 16, 32 and 64 as the stack size of each
            // button.
            int[] amounts = {1, 5, 16, 32, 64};
            for (int i = 0; i < 5; i++) {
                assertEquals(amounts[i], s.slot("Alex", 20 + i).getAmount());
            }
            s.run("click Alex 22");
            // 17 is the 1 key from the plain click plus 16 from the button in slot 22.
            assertEquals(17, s.count("Alex", Material.TRIPWIRE_HOOK));
            // Both grants stacked into inventory slot 0, and that stack still resolves to box.
            assertEquals("box", s.plugin().getCrateManager().getCrateIdFromKey(s.player("Alex").getInventory().getItem(0)));
        }
    }

    @Test
    void everySettingsButtonOpensItsScreenAndBackReturns() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT");
            // Each row holds the settings slot to click, the title expected, and the back slot on
            // that screen. Two screens use 22 instead of 49, like the 27-slot key customizer.
            Object[][] buttons = {
                {20, "Item Editor: Box (1)", 49}, {21, "Change Icon: Box", 49}, {22, "Animation Select: Box", 49},
                {23, "Win Effect: Box", 49}, {24, "Display Effect: Box", 49}, {30, "Key Customizer: Box", 22},
                {31, "Color Select: Box", 49}, {32, "Special Settings: Box", 22},
            };
            // Every row must land back on the settings screen, so a wrong back slot fails that
            // row.
            for (Object[] button : buttons) {
                s.run("click Alex " + button[0]);
                assertEquals(button[1], s.title("Alex"));
                s.run("click Alex " + button[2]);
                assertEquals("Crate Settings: Box", s.title("Alex"));
            }
            // Slot 13 opens no screen; it asks for the permission in chat instead.
            String out = s.run("click Alex 13");
            assertTrue(out.contains("Please type the required permission in chat"), out);
            // The tick lets the settings screen return after "cancel", so slot 49 there goes back
            // to the crate list.
            s.run("Alex: cancel", "tick 1", "click Alex 49");
            assertEquals("Crates (1/1)", s.title("Alex"));
        }
    }

    /**
     * The box's first reward starts at 50. A left click adds 1, giving 51, and a shift-right then
     * takes 10, giving 41. A middle click on slot 11 removes the second reward. Each step changes
     * the live Crate returned by s.crate.
     */
    @Test
    void itemEditorStepsRemovesAddsAndDistributes() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("give Alex emerald 1", "Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 20");
            Crate crate = s.crate("box");
            s.run("click Alex 10 LEFT");
            assertEquals(51.0, crate.getItems().get(0).getChance());
            s.run("click Alex 10 SHIFT_RIGHT");
            assertEquals(41.0, crate.getItems().get(0).getChance());
            // After this only one reward is left, so the next reward added becomes index 1.
            s.run("click Alex 11 MIDDLE");
            assertEquals(1, crate.getItems().size());

            // The emerald sits in the player's slot 0, raw slot 54 under a 54-slot screen.
            s.run("click Alex 54");
            assertEquals(2, crate.getItems().size());
            assertEquals(Material.EMERALD, crate.getItems().get(1).getItemStack().getType());
            assertEquals(10.0, crate.getItems().get(1).getChance());
            // The player still holds the emerald, so the reward is added without taking the item.
            assertEquals(1, s.count("Alex", Material.EMERALD));

            // Slot 50 spreads 100 evenly: two rewards give 50 each, and the result is written to
            // box.yml.
            s.run("click Alex 50");
            assertEquals(50.0, crate.getItems().get(0).getChance());
            assertEquals(50.0, crate.getItems().get(1).getChance());
            YamlConfiguration file = YamlConfiguration.loadConfiguration(s.dataFile("crates/box.yml").toFile());
            assertEquals("EMERALD", file.getString("items.2.material"));
            assertEquals(50.0, file.getDouble("items.2.chance"));
            // The chance shown in the editor lore does not end up on the stored reward stack.
            assertFalse(String.valueOf(crate.getItems().get(0).getItemStack().getItemMeta().getLore()).contains("Chance"));
        }
    }

    /**
     * Slot 21 opens the icon screen, where slot 11 picks ENDER_CHEST. The placed block at 5, 64, 5
     * changes with it, and the icon key in the file is rewritten.
     */
    @Test
    void iconChangesTheCrateAndItsPlacedBlocks() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 21", "click Alex 11");
            assertEquals(Material.ENDER_CHEST, s.crate("box").getIcon());
            assertEquals(Material.ENDER_CHEST, Bukkit.getWorld("world").getBlockAt(5, 64, 5).getType());
            assertEquals("ENDER_CHEST", YamlConfiguration.loadConfiguration(s.dataFile("crates/box.yml").toFile()).getString("icon"));
        }
    }

    /**
     * Each choice is made on its own screen. Slot 24 on animation select, slot 22 on win effect
     * and slot 32 on display effect are followed by 49 to go back. The last choice is checked with
     * no back click, so the pick alone saves.
     */
    @Test
    void animationWinEffectAndDisplayEffectAreSavedFromTheirScreens() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT",
                    "click Alex 22", "click Alex 24", "click Alex 49",
                    "click Alex 23", "click Alex 22", "click Alex 49",
                    "click Alex 24", "click Alex 32");
            Crate crate = s.crate("box");
            assertEquals(AnimationType.FLOAT_SPIN, crate.getAnimationType());
            assertEquals(CrateEffectType.SPIRAL, crate.getEffectType());
            assertEquals(CrateDisplayEffect.AURORA, crate.getDisplayEffect());
            YamlConfiguration file = YamlConfiguration.loadConfiguration(s.dataFile("crates/box.yml").toFile());
            // The three choices are stored as enum names under animation, effect and
            // display-effect.
            assertEquals("FLOAT_SPIN", file.getString("animation"));
            assertEquals("SPIRAL", file.getString("effect"));
            assertEquals("AURORA", file.getString("display-effect"));
        }
    }

    /**
     * Slot 14 on the colour screen picks "&4&l". The hologram stands are rebuilt with the new
     * colour, and no live stand still shows the §b§l form.
     */
    @Test
    void hologramColourRebuildsTheHologram() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 31", "click Alex 14");
            assertEquals("&4&l", s.crate("box").getHologramColor());
            assertTrue(hologramNames(s).contains("§4§lBox"), hologramNames(s));
            assertFalse(hologramNames(s).contains("§b§lBox"), hologramNames(s));
        }
    }

    /**
     * Collects the custom names of all living armor stands in "world", each followed by '|'. Dead
     * stands are skipped, so removed hologram lines do not count. The string serves as both the
     * searched text and the failure message.
     */
    static String hologramNames(TestServer s) {
        StringBuilder names = new StringBuilder();
        for (ArmorStand stand : Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class)) {
            if (!stand.isDead()) names.append(stand.getCustomName()).append('|');
        }
        return names.toString();
    }

    /**
     * The customizer takes the stack on the cursor when slot 13 is clicked. The key item built for
     * the crate then uses that material, and slot 13 shows it.
     */
    @Test
    void keyCustomizerTakesTheItemOnTheCursor() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("give Alex blaze_rod 1", "Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 30");
            // A 27-slot screen: the player's slot 0 is raw slot 27; the click picks the rod up.
            s.run("click Alex 27", "click Alex 13");
            assertEquals(Material.BLAZE_ROD, s.crate("box").getCustomKey().getType());
            assertEquals(1, s.crate("box").getCustomKey().getAmount());
            assertEquals(Material.BLAZE_ROD, s.plugin().getCrateManager().createKeyItem(s.crate("box")).getType());
            assertEquals(Material.BLAZE_ROD, s.slot("Alex", 13).getType());
        }
    }

    /**
     * On special settings, slots 11 and 13 toggle one-time and selective. Slot 15 asks for a
     * duration in chat: "soon" is rejected as a bad format and "0" as not positive. "3h" gives an
     * expiry about 3 × 3600000 = 10800000 ms after the click.
     */
    @Test
    void specialSettingsToggleAndTakeADurationFromChat() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 32",
                    "click Alex 11", "click Alex 13");
            Crate crate = s.crate("box");
            assertTrue(crate.isOneTimeCrate());
            assertTrue(crate.isSelectiveCrate());

            // The tick between the click and the chat reply lets the prompt take effect first.
            String out = s.run("click Alex 15", "tick 1", "Alex: soon");
            assertTrue(out.contains("Invalid duration format!"), out);
            out = s.run("Alex: 0");
            assertTrue(out.contains("Please enter a positive integer greater than 0."), out);
            // The time is taken just before the reply, so the expiry should fall within 5 seconds
            // of before plus three hours.
            long before = System.currentTimeMillis();
            out = s.run("Alex: 3h", "tick 1");
            assertTrue(out.contains("Crate successfully activated for 3 hours!"), out);
            assertTrue(crate.isLimitedTime());
            assertTrue(Math.abs(crate.getExpirationTime() - before - 3 * 3600000L) < 5000);
            // A valid duration reopens the special settings screen.
            assertEquals("Special Settings: Box", s.title("Alex"));

            // A plain click on slot 15 while the crate is limited switches it off and sets the
            // expiry to 0.
            s.run("click Alex 15");
            assertFalse(crate.isLimitedTime());
            assertEquals(0L, crate.getExpirationTime());
        }
    }

    /**
     * A chat reply sets the permission and reopens the settings screen. A right click on slot 13
     * resets it to the empty string, both in memory and in box.yml.
     */
    @Test
    void requiredPermissionIsAskedInChatAndReset() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 13", "tick 1");
            String out = s.run("Alex: vip.box", "tick 1");
            assertTrue(out.contains("Permission successfully set: vip.box"), out);
            assertEquals("vip.box", s.crate("box").getRequiredPermission());
            assertEquals("Crate Settings: Box", s.title("Alex"));

            s.run("click Alex 13 RIGHT");
            assertEquals("", s.crate("box").getRequiredPermission());
            assertEquals("", YamlConfiguration.loadConfiguration(s.dataFile("crates/box.yml").toFile()).getString("required-permission"));

            // The reply iptal ends the prompt without setting anything: the permission stays
            // empty, no pending edit is left for the player, and the crate file is kept.
            s.run("click Alex 13", "tick 1", "Alex: iptal", "tick 1");
            assertEquals("", s.crate("box").getRequiredPermission());
            assertNull(s.plugin().getGuiManager().getCratePermissionEdit(s.player("Alex")));
            assertTrue(Files.exists(s.dataFile("crates/box.yml")));
        }
    }
}
