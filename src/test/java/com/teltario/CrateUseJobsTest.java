/*
 * End-to-end tests that drive a TestServer through script lines: joins, clicks, ticks, chat and
 * commands. Each test starts an English-language server in a fresh temporary folder and usually
 * places the crate "box" at 5 64 5 through placedCrate. The tests then check inventories, menu
 * titles, blocks, entities, hologram text and printed output. They cover placing and breaking
 * crates and opening them through every animation, along with effects, refusals, full inventories,
 * previews, selective crates, reward papers, expiry, holograms and givekey.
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
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 16 to 23: placed crates, opening them, rewards, holograms and keys. */
class CrateUseJobsTest {

    /**
     * JUnit makes a new folder for each test, so no plugin data carries over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Counts won rewards, taking two diamonds as one reward and one gold ingot as one. For
     * example, 4 diamonds and 1 gold ingot count as 3.
     */
    static int rewards(TestServer s, String name) {
        return s.count(name, Material.DIAMOND) / 2 + s.count(name, Material.GOLD_INGOT);
    }

    @Test
    void placedCrateIsARegisteredBlockThatOnlyASneakingAdminBreaks() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            String out = s.placedCrate();
            assertTrue(out.contains("Crate placed."), out);
            World world = Bukkit.getWorld("world");
            Block block = world.getBlockAt(5, 64, 5);
            assertEquals(Material.CHEST, block.getType());
            assertEquals("box", ((PersistentDataHolder) block.getState()).getPersistentDataContainer()
                    .get(s.plugin().getCrateManager().getCrateKey(), PersistentDataType.STRING));
            // Alex looks south (yaw 0), so the crate's front faces back north at him.
            assertEquals(BlockFace.NORTH, ((Directional) block.getBlockData()).getFacing());
            String names = EditorJobsTest.hologramNames(s);
            assertTrue(names.contains("§b§lBox|") && names.contains("Left Click: Preview") && names.contains("Right Click: Open"), names);

            s.run("join Bob");
            s.player("Bob").getInventory().addItem(s.plugin().getCrateManager().createCrateItem(s.crate("box")));
            // Bob's placement leaves the block as air and the crate item stays in his inventory.
            // Alex's break without sneaking and Bob's sneaking break both leave the crate
            // standing.
            s.run("place Bob 7 64 7", "break Alex 5 64 5", "break Bob 5 64 5 sneak");
            assertEquals(Material.AIR, world.getBlockAt(7, 64, 7).getType());
            assertEquals(1, s.count("Bob", Material.CHEST));
            assertEquals(Material.CHEST, block.getType());

            out = s.run("break Alex 5 64 5 sneak");
            assertTrue(out.contains("Crate removed."), out);
            assertEquals(Material.AIR, block.getType());
            assertTrue(s.crate("box").getLocations().isEmpty());
            assertEquals("", EditorJobsTest.hologramNames(s));
        }
    }

    @Test
    void keyOpensTheCrateThroughItsAnimationAndGivesTheReward() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            // Two keys are given and one crate is opened: one key must be left, the animation menu
            // open, and no reward given yet.
            s.run("Alex: /teltario givekey box Alex 2", "right Alex 5 64 5");
            assertEquals(1, s.count("Alex", Material.TRIPWIRE_HOOK));
            assertEquals("» Crate Opening", s.title("Alex"));
            assertEquals(0, rewards(s, "Alex"));

            // 250 ticks is enough for the animation to end. Afterwards the reward, the global
            // count and Bob-free player statistic show one opening, and no menu is left open,
            // since CRAFTING is the player's own inventory view.
            String out = s.run("tick 250");
            assertTrue(out.contains("Congratulations! You won"), out);
            assertEquals(1, rewards(s, "Alex"));
            assertEquals(1, s.plugin().getCrateManager().getTotalOpened());
            assertEquals(1, s.plugin().getStatisticsManager().getPlayerCrateOpened(s.player("Alex").getUniqueId(), "box"));
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());

            // Closing the animation early gives the reward at once.
            s.run("right Alex 5 64 5", "close Alex");
            // Closing early gives the second reward and takes the last key. The extra 200 ticks
            // then show the reward is not given twice.
            assertEquals(2, rewards(s, "Alex"));
            assertEquals(0, s.count("Alex", Material.TRIPWIRE_HOOK));
            s.run("tick 200");
            assertEquals(2, rewards(s, "Alex"));
        }
    }

    @Test
    void everyAnimationEndsInTheReward() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            Crate crate = s.crate("box");
            int given = 0;
            // For each animation type, one key is given and the hotbar slot holding it is selected
            // before the right click. After 300 ticks, exactly one more reward must have arrived
            // and no key may remain.
            for (AnimationType type : AnimationType.values()) {
                crate.setAnimationType(type);
                s.run("Alex: /teltario givekey box Alex 1");
                s.run("hold Alex " + keySlot(s), "right Alex 5 64 5", "tick 300");
                given++;
                assertEquals(given, rewards(s, "Alex"), type.name());
                assertEquals(0, s.count("Alex", Material.TRIPWIRE_HOOK), type.name());
            }
            // FLOAT_SPIN shows its items above the crate and takes them away again.
            assertTrue(Bukkit.getWorld("world").getEntitiesByClass(Item.class).stream().allMatch(Item::isDead));
        }
    }

    /**
     * Returns the first hotbar slot (0 to 8) holding a tripwire hook, or -1 when the hotbar has
     * none.
     */
    static int keySlot(TestServer s) {
        ItemStack[] contents = s.player("Alex").getInventory().getContents();
        for (int i = 0; i < 9; i++) {
            if (contents[i] != null && contents[i].getType() == Material.TRIPWIRE_HOOK) return i;
        }
        return -1;
    }

    @Test
    void winEffectPlaysWithTheRewardAndTheFireworkHurtsNobody() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            // Bob joins so a bystander is also near the firework. One tick after the early close,
            // exactly one live firework must exist, and five ticks later both players still have
            // full health.
            s.run("join Bob", "Alex: /teltario givekey box Alex 2", "right Alex 5 64 5", "close Alex", "tick 1");
            assertEquals(1, Bukkit.getWorld("world").getEntitiesByClass(org.bukkit.entity.Firework.class).stream()
                    .filter(f -> !f.isDead()).count());
            s.run("tick 5");
            assertEquals(20.0, s.player("Alex").getHealth());
            assertEquals(20.0, s.player("Bob").getHealth());

            // With the spiral win effect, the world report taken 40 ticks after opening must show
            // SPELL_MOB at 40.
            s.crate("box").setEffectType(CrateEffectType.SPIRAL);
            s.run("world", "right Alex 5 64 5", "close Alex");
            assertTrue(s.run("tick 40", "world").contains("SPELL_MOB=40"));
        }
    }

    @Test
    void displayEffectShowsWhileAPlayerIsNearUnlessTurnedOff() throws Exception {
        // The halo display effect must show END_ROD=10 over 20 ticks while Alex is near, and the
        // void spiral must show PORTAL=60. Moving Alex 35 blocks away stops the particles, and so
        // does turning particle-enabled off in config.yml followed by /teltario reload.
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("world");
            assertTrue(s.run("tick 20", "world").matches("(?s).*PARTICLES [^\\n]*END_ROD=10\\b.*"));
            s.crate("box").setDisplayEffect(CrateDisplayEffect.VOID_SPIRAL);
            assertTrue(s.run("tick 20", "world").contains("PORTAL=60"));

            World world = Bukkit.getWorld("world");
            s.player("Alex").teleport(new Location(world, 40, 64, 5));
            assertTrue(s.run("tick 20", "world").contains("PARTICLES none"));
            s.player("Alex").teleport(new Location(world, 0, 64, 0));
            Files.writeString(s.dataFile("config.yml"), Files.readString(s.dataFile("config.yml"))
                    .replace("particle-enabled: true", "particle-enabled: false"));
            s.run("Alex: /teltario reload");
            assertTrue(s.run("tick 20", "world").contains("PARTICLES none"));
        }
    }

    @Test
    void openingIsRefusedWithoutKeyPermissionOrASecondOneTimeTry() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            Crate crate = s.crate("box");
            String out = s.run("join Bob", "right Bob 5 64 5");
            assertTrue(out.contains("[Bob] [TeltaRio] You do not have a key for this crate!"), out);

            crate.setRequiredPermission("vip.box");
            crate.setOneTimeCrate(true);
            out = s.run("Alex: /teltario givekey box Bob 2", "right Bob 5 64 5");
            assertTrue(out.contains("You need the vip.box permission to open this crate!"), out);
            assertEquals(2, s.count("Bob", Material.TRIPWIRE_HOOK));

            s.run("perm Bob vip.box", "right Bob 5 64 5", "close Bob");
            assertEquals(1, rewards(s, "Bob"));
            out = s.run("right Bob 5 64 5");
            assertTrue(out.contains("You have already opened this crate!"), out);
            assertEquals(1, s.count("Bob", Material.TRIPWIRE_HOOK));
            assertTrue(crate.getOpenedPlayers().contains(s.player("Bob").getUniqueId().toString()));
        }
    }

    @Test
    void rewardIsDroppedWhenTheInventoryIsFull() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("Alex: /teltario givekey box Alex 2");
            for (int i = 1; i < 36; i++) s.run("give Alex dirt 64");
            s.run("right Alex 5 64 5", "close Alex");
            assertEquals(0, rewards(s, "Alex"));
            assertTrue(Bukkit.getWorld("world").getEntitiesByClass(Item.class).stream()
                    .anyMatch(item -> item.getItemStack().getType() != Material.DIRT));
        }
    }

    @Test
    void leftClickShowsThePreviewWithChances() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.run("left Alex 5 64 5");
            assertEquals("Box", s.title("Alex"));
            assertEquals(Material.DIAMOND, s.slot("Alex", 10).getType());
            assertTrue(s.slot("Alex", 10).getItemMeta().getLore().contains("§7§7Chance: §b50.0%"), String.valueOf(s.slot("Alex", 10).getItemMeta().getLore()));
            assertEquals(Material.GOLD_INGOT, s.slot("Alex", 11).getType());
            assertNull(s.crate("box").getItems().get(0).getItemStack().getItemMeta().getLore());
            s.run("click Alex 49");
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());
        }
    }

    @Test
    void selectiveCrateGivesTheChosenRewardAndTakesOneKey() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            s.crate("box").setSelectiveCrate(true);
            s.run("Alex: /teltario givekey box Alex 3", "right Alex 5 64 5");
            assertEquals("Select Reward: Box", s.title("Alex"));
            assertEquals(3, s.count("Alex", Material.TRIPWIRE_HOOK));
            s.run("click Alex 11");
            assertEquals(1, s.count("Alex", Material.GOLD_INGOT));
            assertEquals(0, s.count("Alex", Material.DIAMOND));
            assertEquals(2, s.count("Alex", Material.TRIPWIRE_HOOK));
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());

            // With a full inventory the chosen reward is dropped at the player's feet.
            for (int i = 2; i < 36; i++) s.run("give Alex dirt 64");
            s.run("right Alex 5 64 5", "click Alex 10");
            assertEquals(1, s.count("Alex", Material.TRIPWIRE_HOOK));
            assertTrue(Bukkit.getWorld("world").getEntitiesByClass(Item.class).stream()
                    .anyMatch(item -> item.getItemStack().getType() == Material.DIAMOND));
        }
    }

    @Test
    void rewardPaperRunsItsCommandFromTheConsole() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.run("join Alex op", "Alex: /teltario reward");
            assertEquals("Reward Generator", s.title("Alex"));
            s.run("click Alex 11", "tick 1", "Alex: Lucky Paper", "tick 1", "click Alex 15", "tick 1",
                    "Alex: give %player% diamond 3", "tick 1", "click Alex 26");
            assertEquals(1, s.count("Alex", Material.PAPER));
            assertEquals("§eLucky Paper", s.player("Alex").getInventory().getItem(0).getItemMeta().getDisplayName());

            s.run("right Alex");
            assertEquals(3, s.count("Alex", Material.DIAMOND));
            assertEquals(0, s.count("Alex", Material.PAPER));
        }
    }

    @Test
    void expiredCrateIsDeletedWithBlocksHologramsAndOpenMenus() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            Crate crate = s.crate("box");
            crate.setLimitedTime(true);
            crate.setExpirationTime(System.currentTimeMillis() - 1000);
            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT");
            String out = s.run("tick 120");
            assertTrue(out.contains("Limited-time crate 'box' has expired and was deleted."), out);
            assertNull(s.crate("box"));
            assertFalse(Files.exists(s.dataFile("crates/box.yml")));
            assertEquals(Material.AIR, Bukkit.getWorld("world").getBlockAt(5, 64, 5).getType());
            assertEquals("", EditorJobsTest.hologramNames(s));
            assertEquals(InventoryType.CRAFTING, s.player("Alex").getOpenInventory().getTopInventory().getType());
        }
    }

    @Test
    void hologramsShowTimeLeftAndLeftoversAreCleanedAtStart() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            ArmorStand leftover = Bukkit.getWorld("world").spawn(new org.bukkit.Location(Bukkit.getWorld("world"), 9, 65, 9), ArmorStand.class);
            leftover.getPersistentDataContainer().set(new NamespacedKey(s.plugin(), "hologram"), PersistentDataType.STRING, "old");
            s.placedCrate();
            s.run("tick 20");
            assertTrue(leftover.isDead());
            assertEquals(3, EditorJobsTest.hologramNames(s).split("\\|").length);

            s.run("Alex: /teltario editor", "click Alex 11", "click Alex 10 RIGHT", "click Alex 32", "click Alex 15",
                    "Alex: 3h", "tick 1");
            assertTrue(EditorJobsTest.hologramNames(s).contains("Remaining: §e2h 59m"), EditorJobsTest.hologramNames(s));
            s.crate("box").setExpirationTime(System.currentTimeMillis() + 90 * 60000L + 30000L);
            s.run("tick 20");
            assertTrue(EditorJobsTest.hologramNames(s).contains("Remaining: §e1h 30m"), EditorJobsTest.hologramNames(s));
        }
    }

    @Test
    void givekeyGivesToOneOrAllAndRefusesBadArguments() throws Exception {
        try (TestServer s = new TestServer(dir).english().start()) {
            s.placedCrate();
            String out = s.run("join Bob", "Alex: /teltario givekey box Bob 3");
            assertTrue(out.contains("[Bob] [TeltaRio] You received a Box key!"), out);
            assertTrue(out.contains("[Alex] [TeltaRio] Gave 3x Box key(s) to Bob."), out);
            assertEquals(3, s.count("Bob", Material.TRIPWIRE_HOOK));

            out = s.run("teltario givekey box all 2");
            assertTrue(out.contains("Successfully gave 2x Box key(s) to everyone online."), out);
            assertEquals(5, s.count("Bob", Material.TRIPWIRE_HOOK));
            assertEquals(2, s.count("Alex", Material.TRIPWIRE_HOOK));

            assertTrue(s.run("teltario givekey nope Bob").contains("Crate not found: nope"));
            assertTrue(s.run("teltario givekey box Carl").contains("Player not found: Carl"));
            assertTrue(s.run("teltario givekey box Bob x").contains("The amount must be a positive number."));
            assertTrue(s.run("teltario givekey box Bob 0").contains("The amount must be a positive number."));
            assertTrue(s.run("Bob: /teltario givekey box Bob 9").contains("[Bob]"));
            assertEquals(5, s.count("Bob", Material.TRIPWIRE_HOOK));
        }
    }
}
