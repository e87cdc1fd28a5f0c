/*
 * Checks the rules the screens and openings rest on, mostly through CrateManager and Crate calls
 * plus some scripted clicks. It covers how crate YAML loads and falls back, that saved rewards
 * round-trip with their meta, how ids are slugged, how chances are spread and clamped, paging by
 * 28, duration parsing, expiry, key matching and the command's guards and completions. Files can
 * be written into the data folder with file(path, text) before start(), and each test gets a fresh
 * server over its own temp directory.
 */
package com.teltario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.crate.CrateManager;
import com.teltario.gui.animation.AnimationType;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;
import com.teltario.util.ItemBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: crate files, ids, chances, paging, durations, expiry and keys. */
class RulesTest {

    @TempDir
    Path dir;

    /**
     * A skull texture value given in Base64 both to the YAML loader and to
     * ItemBuilder.skullBase64. The first test checks the skin the loader resolves from it.
     */
    static final String HEAD = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTc0OTQyZTMyNGE2NDhlOWFlZDcyZWFmMzY0NjkyMGEyOTI2NDM4YmU2NWVmM2FlYjkzZjZhMmVjYjAzZTU5NiJ9fX0=";

    /**
     * Unknown values fall back one by one: the icon becomes CHEST, and lower-case slot_slide still
     * parses. The missing effect becomes FIREWORK, and the unknown display effect becomes AURORA.
     * A reward without a chance gets 10, an unknown enchantment is dropped, and an unknown
     * material becomes STONE. A single non-numeric coordinate instead fails the whole of
     * broken.yml and logs it.
     */
    @Test
    void crateFilesLoadWithTheirFallbacks() throws Exception {
        String old = "name: '&6Old'\nicon: nonsense\nanimation: slot_slide\ndisplay-effect: POSEIDON\n"
                + "locations:\n- world,1,64,1\n- world,2,64\nopened-players:\n- abc\n"
                + "items:\n  x:\n    material: diamond_sword\n    name: '&bBlade'\n    lore: ['&7Sharp']\n"
                + "    enchantments:\n      sharpness: 3\n      nonsense: 1\n  y:\n    material: unknown_thing\n    chance: 5\n"
                + "  z:\n    material: player_head\n    skull-texture: " + HEAD + "\n    reward-cmd: say hi\n    chance: 1\n";
        // Both files are written before start, so they are read during startup.
        try (TestServer s = new TestServer(dir).file("crates/old.yml", old).file("crates/broken.yml", "locations:\n- world,x,1,2\n").start()) {
            Crate crate = s.crate("old");
            assertNull(s.crate("broken"));
            assertTrue(s.log().contains("Failed to load crate: broken.yml"), s.log());
            assertEquals(Material.CHEST, crate.getIcon());
            assertEquals(AnimationType.SLOT_SLIDE, crate.getAnimationType());
            assertEquals(CrateEffectType.FIREWORK, crate.getEffectType());
            assertEquals(CrateDisplayEffect.AURORA, crate.getDisplayEffect());
            // "world,2,64" has only three fields and is dropped, leaving the one full location.
            assertEquals(1, crate.getLocations().size());
            assertEquals(List.of("abc"), crate.getOpenedPlayers());

            ItemStack blade = crate.getItems().get(0).getItemStack();
            assertEquals(10.0, crate.getItems().get(0).getChance());
            assertEquals("§bBlade", blade.getItemMeta().getDisplayName());
            assertEquals(List.of("§7Sharp"), blade.getItemMeta().getLore());
            assertEquals(3, blade.getItemMeta().getEnchants().get(Enchantment.getByKey(NamespacedKey.minecraft("sharpness"))));
            // Only sharpness survives; the unknown enchantment name is skipped without failing the
            // reward.
            assertEquals(1, blade.getItemMeta().getEnchants().size());
            assertEquals(Material.STONE, crate.getItems().get(1).getItemStack().getType());

            ItemMeta head = crate.getItems().get(2).getItemStack().getItemMeta();
            assertEquals("http://textures.minecraft.net/texture/574942e324a648e9aed72eaf3646920a2926438be65ef3aeb93f6a2ecb03e596",
                    String.valueOf(((SkullMeta) head).getOwnerProfile().getTextures().getSkin()));
            // The reward command is stored on the item's persistent data under the plugin key
            // reward_cmd.
            assertEquals("say hi", head.getPersistentDataContainer().get(new NamespacedKey(s.plugin(), "reward_cmd"), PersistentDataType.STRING));
        }
    }

    /**
     * Builds a head with texture, name, lore, glow and model data 7, saves it through createCrate,
     * and reloads all crates. The loaded reward must still be isSimilar to the original, so every
     * piece of meta has to survive the file.
     */
    @Test
    void savedRewardsKeepAllTheirMetaThroughALoad() throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD).skullBase64(HEAD).name("&eHead").lore("&7one", "two")
                    .glow().customModelData(7).build();
            CrateManager manager = s.plugin().getCrateManager();
            manager.createCrate("Heads", List.of(head));
            manager.loadAll();
            ItemStack loaded = manager.getCrate("heads").getItems().get(0).getItemStack();
            assertTrue(loaded.isSimilar(head));
            assertNotNull(((SkullMeta) loaded.getItemMeta()).getOwnerProfile().getTextures().getSkin());
            assertEquals(7, loaded.getItemMeta().getCustomModelData());
        }
    }

    /**
     * Colour codes are stripped and the name lowercased, with spaces turned to underscores.
     * "&aŞans Kutusu #2!" becomes sans_kutusu_2, with the accented letter plain and the symbols
     * dropped. "&c!!!" leaves nothing, so the id falls back to crate_ and digits. Three rewards
     * share 100 in hundredths: 33.33, 33.33, and the last takes the rest, 100 − 66.66 = 33.34.
     */
    @Test
    void idsAreSlugsOfTheNameAndChancesAreSpreadTo100() throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            CrateManager manager = s.plugin().getCrateManager();
            List<ItemStack> three = List.of(new ItemStack(Material.DIRT), new ItemStack(Material.STONE), new ItemStack(Material.PAPER));
            assertEquals("legendary_box", manager.createCrate("&6Legendary Box", three).getId());
            assertEquals("sans_kutusu_2", manager.createCrate("&aŞans Kutusu #2!", three).getId());
            assertTrue(manager.createCrate("&c!!!", three).getId().matches("crate_\\d+"));

            List<CrateItem> items = manager.getCrate("legendary_box").getItems();
            assertEquals(33.33, items.get(0).getChance());
            assertEquals(33.33, items.get(1).getChance());
            assertEquals(33.34, items.get(2).getChance());
            // The display name keeps its raw & code; only the id is slugged.
            assertEquals("&6Legendary Box", manager.getCrate("legendary_box").getDisplayName());
        }
    }

    /**
     * The box ends up with three rewards, the added paper at 0.5 in slot 12. Shift-left pushes 95
     * past 100 and the result is held at 100. A right click takes the paper below zero, and it is
     * held at 0. Slot 50 then splits in tenths: 33.3, 33.3 and 100 − 66.6 = 33.4.
     */
    @Test
    void itemEditorRoundsClampsAndDistributesInTenths() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            Crate crate = s.crate("box");
            crate.addItem(new CrateItem(new ItemStack(Material.PAPER), 0.5));
            crate.getItems().get(0).setChance(95);
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 20",
                    "click Alex 10 SHIFT_LEFT", "click Alex 12 RIGHT");
            assertEquals(100.0, crate.getItems().get(0).getChance());
            assertEquals(0.0, crate.getItems().get(2).getChance());
            s.run("click Alex 50");
            assertEquals(33.3, crate.getItems().get(0).getChance());
            assertEquals(33.3, crate.getItems().get(1).getChance());
            assertEquals(33.4, crate.getItems().get(2).getChance());
        }
    }

    @Test
    void listsArePagedBy28AndSlotsMapToTheRightEntry() throws Exception {
        // The server is built before the try so the loop can add 30 crate files. try (s) still
        // closes it, and start runs inside.
        TestServer s = new TestServer(dir).english();
        for (int i = 1; i <= 30; i++) {
            s.file("crates/c" + i + ".yml", "name: C" + i + "\nconfig-version: 3\n");
        }
        try (s) {
            s.start();
            s.run("join Alex op", "Alex: /teltario editor", "click Alex 11");
            assertEquals("Crates (1/2)", s.title("Alex"));
            // On page 1, slot 45 is a filler pane because there is no previous page, and slot 53
            // is the next-page head. Page 2 swaps them.
            assertEquals(Material.BLACK_STAINED_GLASS_PANE, s.slot("Alex", 45).getType());
            assertEquals(Material.PLAYER_HEAD, s.slot("Alex", 53).getType());
            s.run("click Alex 53");
            assertEquals("Crates (2/2)", s.title("Alex"));
            assertEquals(Material.PLAYER_HEAD, s.slot("Alex", 45).getType());
            assertEquals(Material.BLACK_STAINED_GLASS_PANE, s.slot("Alex", 53).getType());
            // Pages follow the order of getCrates().values(), so indexes into this list name the
            // expected entries.
            List<Crate> all = new ArrayList<>(s.plugin().getCrateManager().getCrates().values());
            // Page 2 starts at the 29th crate; slot 11 is the 30th.
            s.run("click Alex 11");
            assertEquals(all.get(29).getId(), s.plugin().getCrateManager().getCrateIdFromCrateItem(s.player("Alex").getInventory().getItem(0)));
            // Back on page 1, slot 43 maps to index 27, the last of its 28 entries.
            s.run("click Alex 45", "click Alex 43");
            assertEquals(all.get(27).getId(), s.plugin().getCrateManager().getCrateIdFromCrateItem(s.player("Alex").getInventory().getItem(1)));
            s.run("click Alex 17");
            // Slot 17 is not an entry slot, so nothing is given and inventory slot 2 stays empty.
            assertNull(s.player("Alex").getInventory().getItem(2));
        }
    }

    /**
     * "20m" gives 20 × 60000 = 1200000 ms. A bare "2" is read as hours: 2 × 3600000 = 7200000 ms.
     * A right click on slot 15 asks again even while a duration is set. "cancel" leaves the expiry
     * as it was and returns to special settings.
     */
    @Test
    void durationsAreHoursMinutesOrCancelled() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            Crate crate = s.crate("box");
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 32", "click Alex 15");
            long before = System.currentTimeMillis();
            s.run("Alex: 20m", "tick 1");
            assertTrue(Math.abs(crate.getExpirationTime() - before - 20 * 60000L) < 5000);
            s.run("click Alex 15 RIGHT");
            before = System.currentTimeMillis();
            s.run("Alex: 2", "tick 1");
            assertTrue(Math.abs(crate.getExpirationTime() - before - 2 * 3600000L) < 5000);
            long set = crate.getExpirationTime();
            String out = s.run("click Alex 15 RIGHT", "Alex: cancel", "tick 1");
            assertTrue(out.contains("Action cancelled."), out);
            assertEquals(set, crate.getExpirationTime());
            assertEquals("Special Settings: Box", s.title("Alex"));
        }
    }

    /**
     * The other player's settings screen shows one of the two crates. The other crate is set 1 ms
     * past its expiry and the viewed one an hour ahead. After 120 ticks only the expired crate is
     * gone, and the open settings screen stays.
     */
    @Test
    void expiryRemovesOnlyTheExpiredCrateAndClosesOnlyItsMenus() throws Exception {
        try (TestServer s = new TestServer(dir).english().file("crates/other.yml", "name: Other\nconfig-version: 3\n").start()) {
            s.placedCrate();
            s.run("join Bob op", "Bob: /teltario editor", "click Bob 11", "click Bob 10 RIGHT");
            String bobsCrate = s.plugin().getGuiManager().getSelectedCrate(s.player("Bob"));
            // Expiring whichever crate is not being viewed keeps the test independent of list
            // order.
            String expiring = "box".equals(bobsCrate) ? "other" : "box";
            s.crate(expiring).setLimitedTime(true);
            s.crate(expiring).setExpirationTime(System.currentTimeMillis() - 1);
            s.crate(bobsCrate).setLimitedTime(true);
            s.crate(bobsCrate).setExpirationTime(System.currentTimeMillis() + 3600000L);
            s.run("tick 120");
            assertNull(s.crate(expiring));
            assertNotNull(s.crate(bobsCrate));
            assertTrue(s.title("Bob").startsWith("Crate Settings: "), s.title("Bob"));
        }
    }

    /**
     * A key made for another crate is refused. The box is then given a blaze rod as its custom
     * key, and the made key is put in the off hand while the main hand still holds the other
     * crate's key. So the opening must come from the off hand.
     */
    @Test
    void onlyThisCratesKeyOpensItFromEitherHand() throws Exception {
        try (TestServer s = new TestServer(dir).english().file("crates/other.yml", "name: Other\nconfig-version: 3\n").start()) {
            s.placedCrate();
            CrateManager manager = s.plugin().getCrateManager();
            s.player("Alex").getInventory().setItemInMainHand(manager.createKeyItem(s.crate("other")));
            String out = s.run("right Alex 5 64 5");
            assertTrue(out.contains("You do not have a key for this crate!"), out);

            // The custom key is renamed and tagged; a plain item of the same kind is no key.
            s.crate("box").setCustomKey(new ItemStack(Material.BLAZE_ROD));
            s.player("Alex").getInventory().setItemInOffHand(manager.createKeyItem(s.crate("box")));
            s.run("give Alex blaze_rod 1", "right Alex 5 64 5");
            assertEquals("» Crate Opening", s.title("Alex"));
            // The single off-hand key is used up by the opening.
            assertEquals(Material.AIR, s.player("Alex").getInventory().getItemInOffHand().getType());
            // The plain rod is left in the inventory, since a plain item of the same material is
            // not taken as a key.
            assertEquals(1, s.count("Alex", Material.BLAZE_ROD));
            assertEquals(InventoryType.CHEST, s.player("Alex").getOpenInventory().getTopInventory().getType());
        }
    }

    @Test
    void commandKeepsScreensToPlayersAndCompletesItsArguments() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            // From the console, editor and create answer that only players can use them, and an
            // unknown subcommand prints the help.
            assertTrue(s.run("teltario editor").contains("[console] [TeltaRio] Only players can use this command."));
            assertTrue(s.run("teltario create Box").contains("Only players can use this command."));
            assertTrue(s.run("teltario nonsense").contains("/teltario reload - Reloads the config"));
            // The second player joins without op. That player's editor command is refused and
            // opens no screen.
            assertTrue(s.run("join Bob", "tab Alex teltario g").contains("[givekey]"));
            assertTrue(s.run("Bob: /teltario editor").contains("you do not have permission"));
            assertEquals(InventoryType.CRAFTING, s.player("Bob").getOpenInventory().getTopInventory().getType());
            // After givekey, completion offers crate ids, and then online player names matching
            // the typed prefix.
            assertTrue(s.run("tab Alex teltario givekey ").contains("[box]"));
            assertTrue(s.run("tab Alex teltario givekey box B").contains("[Bob]"));
        }
    }
}
