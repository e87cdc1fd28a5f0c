/*
 * Builds and opens the chest-inventory menus of a crate plugin's editor and player views, and
 * keeps per-player menu state in in-memory maps and sets keyed by UUID. Each open method creates a
 * fresh inventory and lays glass-pane fillers with one of the border helpers. It then places
 * buttons and content read from the crate manager and config, records the menu type (and often the
 * selected crate and page), and shows the inventory. Paged lists share one 28-slot grid, with
 * previous and next buttons at 45 and 53 and back or close at 49. The close, next and previous
 * skull buttons are built once and cloned afterwards.
 */
package com.teltario.gui;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.gui.animation.AnimationType;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;
import com.teltario.util.ColorUtil;
import com.teltario.util.ItemBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Holds no inventories itself; every open call builds a new Inventory, and the only data that
 * outlives a menu is the per-player state below plus the three cached buttons.
 */
public class GuiManager {

    /**
     * Source of the crate manager (crates, messages, titles, key items) and of the config read for
     * the "language" key.
     */
    private final TeltaRio plugin;
    /**
     * Menu type string per player, such as "crate_list" or "chance_editor"; every open method
     * except openCreateGui writes it just before opening, and getOpenGui returns it.
     */
    private final Map<UUID, String> openGuis;
    /**
     * Crate id the player is currently editing or viewing, written by the crate-specific open
     * methods so a later lookup knows which crate a menu belongs to.
     */
    private final Map<UUID, String> selectedCrate;
    /**
     * Name given to openCreateGui, kept so it is still known once the create menu is open.
     */
    private final Map<UUID, String> crateCreateName;
    /**
     * Crate id whose permission is being edited; only the explicit set and remove methods touch
     * it.
     */
    private final Map<UUID, String> cratePermissionEdit;
    /**
     * Crate id whose limited-time duration is being edited; only the explicit set and remove
     * methods touch it.
     */
    private final Map<UUID, String> crateLimitedTimeEdit;
    /**
     * Zero-based page of the paged menu last opened by the player; getCurrentPage returns 0 when
     * absent.
     */
    private final Map<UUID, Integer> currentPage;
    /**
     * Reward name typed for the reward generator; null until set, which openRewardGenGui shows as
     * "not set".
     */
    private final Map<UUID, String> rewardGenName;
    /**
     * Reward command typed for the reward generator; null until set, shown the same way as the
     * name.
     */
    private final Map<UUID, String> rewardGenCommand;
    /**
     * Players currently flagged as entering a reward name; membership is the flag, so adding twice
     * has no extra effect.
     */
    private final Set<UUID> rewardGenNameEdit;
/**
 * Players currently flagged as entering a reward command, handled the same way as the name flag.
 */
private final Set<UUID> rewardGenCommandEdit;

    // Cached skull items, built once and cloned on each use
    private ItemStack cachedCloseButton = null;
    /**
     * Null until getNextPageButton first runs; afterwards the template that each call clones.
     */
    private ItemStack cachedNextPageButton = null;
    /**
     * Null until getPrevPageButton first runs; afterwards the template that each call clones.
     */
    private ItemStack cachedPrevPageButton = null;

    /**
     * Every collection starts empty, and the skull caches stay null until a menu first needs them.
     */
    public GuiManager(TeltaRio plugin) {
        this.plugin = plugin;
        // Plain HashMaps and HashSets, so the state here is not synchronized and must only be
        // touched from one thread.
        this.openGuis = new HashMap<>();
        this.selectedCrate = new HashMap<>();
        this.crateCreateName = new HashMap<>();
        this.cratePermissionEdit = new HashMap<>();
        this.crateLimitedTimeEdit = new HashMap<>();
        this.currentPage = new HashMap<>();
        this.rewardGenName = new HashMap<>();
        this.rewardGenCommand = new HashMap<>();
        this.rewardGenNameEdit = new HashSet<>();
        this.rewardGenCommandEdit = new HashSet<>();
    }

    // ============================================
    // ICONS AND FILLERS
    // ============================================

    public ItemStack getFillerPane() {
        return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
            .name(" ").build();
    }

    /**
     * Same blank-named pane in any material; each call builds a new ItemStack.
     */
    public ItemStack getFillerPane(Material material) {
        return new ItemBuilder(material)
            .name(" ").build();
    }

    /**
     * Paints two concentric rings and leaves the centre untouched. For rows=6, row 0, row 5 and
     * columns 0 and 8 get the outer pane, rows 1 and 4 and columns 1 and 7 get the inner pane, and
     * slots in rows 2–3, columns 2–6 keep whatever they held. For rows=3, every middle-row slot
     * from column 1 to 7 becomes inner, because rows 1 and rows-2 are both 1.
     */
    public void fillVibrantBorder(Inventory inv, int rows, Material outer, Material inner) {
        // One pane per ring is built up front and reused for every slot of that ring.
        ItemStack outerPane = getFillerPane(outer);
        ItemStack innerPane = getFillerPane(inner);

        // Only the first rows*9 slots are touched, so rows must not exceed the inventory height or
        // setItem receives an index out of range.
        int size = rows * 9;
        for (int i = 0; i < size; i++) {
            int row = i / 9;
            int col = i % 9;
            // The outer test comes first, so a slot on both rings (for example a corner) always
            // gets the outer pane.
            if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                inv.setItem(i, outerPane);
            } else if (row == 1 || row == rows - 2 || col == 1 || col == 7) {
                inv.setItem(i, innerPane);
            }
        }
    }

    /**
     * Unlike fillVibrantBorder this covers every slot: the outer ring gets the given pane and all
     * the rest get gray. Content has to be placed after this call, or the filler hides it.
     */
    public void fillSimpleBorder(Inventory inv, int rows, Material outer) {
        ItemStack outerPane = getFillerPane(outer);
        ItemStack innerPane = getFillerPane(Material.GRAY_STAINED_GLASS_PANE);

        int size = rows * 9;
        for (int i = 0; i < size; i++) {
            int row = i / 9;
            int col = i % 9;
            if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                inv.setItem(i, outerPane);
            } else {
                inv.setItem(i, innerPane);
            }
        }
    }

    /**
     * Same as fillSimpleBorder with gray on both the ring and the interior.
     */
    public void fillBorder(Inventory inv, int rows) {
        fillSimpleBorder(inv, rows, Material.GRAY_STAINED_GLASS_PANE);
    }

    /**
     * Covers every slot of the inventory's real size, whatever rows the caller had in mind, with
     * one gray pane.
     */
    public void fillAll(Inventory inv) {
        ItemStack filler = getFillerPane(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
    }

    /**
     * Shared icon materials for menu buttons; next, previous and back all use the arrow, so a
     * handler cannot tell them apart by material alone.
     */
    public final Material ICON_NEXT = Material.ARROW;
    public final Material ICON_PREV = Material.ARROW;
    public final Material ICON_BACK = Material.ARROW;
    public final Material ICON_CRATES_MENU = Material.CHEST;
    public final Material ICON_KEYS_MENU = Material.TRIPWIRE_HOOK;
    public final Material ICON_DICE = Material.EMERALD;
    public final Material ICON_MAGIC = Material.BLAZE_POWDER;
    public final Material ICON_ANIMATION = Material.FIREWORK_ROCKET;
    public final Material ICON_COLOR = Material.NAME_TAG;
    public final Material ICON_CHEST_ICON = Material.CHEST;

    // ============================================
    // STATE MANAGEMENT
    // ============================================

    public void setOpenGui(Player player, String guiType) {
        openGuis.put(player.getUniqueId(), guiType);
    }

    /**
     * Returns null if the player has no recorded menu.
     */
    public String getOpenGui(Player player) {
        return openGuis.get(player.getUniqueId());
    }

    public void setSelectedCrate(Player player, String crateId) {
        selectedCrate.put(player.getUniqueId(), crateId);
    }

    /**
     * Returns null when no crate was selected.
     */
    public String getSelectedCrate(Player player) {
        return selectedCrate.get(player.getUniqueId());
    }

    public void setCrateCreateName(Player player, String name) {
        crateCreateName.put(player.getUniqueId(), name);
    }

    public String getCrateCreateName(Player player) {
        return crateCreateName.get(player.getUniqueId());
    }

    public void setCratePermissionEdit(Player player, String crateId) {
        cratePermissionEdit.put(player.getUniqueId(), crateId);
    }

    public String getCratePermissionEdit(Player player) {
        return cratePermissionEdit.get(player.getUniqueId());
    }

    /**
     * Pages are zero-based; the titles show page + 1.
     */
    public void setCurrentPage(Player player, int page) {
        currentPage.put(player.getUniqueId(), page);
    }

    /**
     * getOrDefault makes a player with no stored page read as page 0 rather than null.
     */
    public int getCurrentPage(Player player) {
        return currentPage.getOrDefault(player.getUniqueId(), 0);
    }

    public void setCrateLimitedTimeEdit(Player player, String crateId) {
        crateLimitedTimeEdit.put(player.getUniqueId(), crateId);
    }

    public String getCrateLimitedTimeEdit(Player player) {
        return crateLimitedTimeEdit.get(player.getUniqueId());
    }

    /**
     * Clears only the limited-time edit entry and leaves the rest of the player's state in place.
     */
    public void removeCrateLimitedTimeEdit(Player player) {
        crateLimitedTimeEdit.remove(player.getUniqueId());
    }

    /**
     * Removes the player's entries from the menu, selection, create-name, page and
     * reward-generator collections; the permission and limited-time edit entries have their own
     * remove methods.
     */
    public void clearPlayer(Player player) {
        openGuis.remove(player.getUniqueId());
        selectedCrate.remove(player.getUniqueId());
        crateCreateName.remove(player.getUniqueId());
        currentPage.remove(player.getUniqueId());
        rewardGenName.remove(player.getUniqueId());
        rewardGenCommand.remove(player.getUniqueId());
        rewardGenNameEdit.remove(player.getUniqueId());
        rewardGenCommandEdit.remove(player.getUniqueId());
    }

    /**
     * The reward-generator getters return null when nothing is stored, and the setters overwrite
     * the previous value.
     */
    public String getRewardGenName(Player player) { return rewardGenName.getOrDefault(player.getUniqueId(), null); }
    public void setRewardGenName(Player player, String name) { rewardGenName.put(player.getUniqueId(), name); }
    public String getRewardGenCommand(Player player) { return rewardGenCommand.getOrDefault(player.getUniqueId(), null); }
    public void setRewardGenCommand(Player player, String cmd) { rewardGenCommand.put(player.getUniqueId(), cmd); }
    
    /**
     * The two edit flags are independent sets, so a player can be in both at once until each is
     * removed.
     */
    public void setRewardGenNameEdit(Player player) { rewardGenNameEdit.add(player.getUniqueId()); }
    public boolean isRewardGenNameEdit(Player player) { return rewardGenNameEdit.contains(player.getUniqueId()); }
    public void removeRewardGenNameEdit(Player player) { rewardGenNameEdit.remove(player.getUniqueId()); }
    
    public void setRewardGenCommandEdit(Player player) { rewardGenCommandEdit.add(player.getUniqueId()); }
    public boolean isRewardGenCommandEdit(Player player) { return rewardGenCommandEdit.contains(player.getUniqueId()); }
    public void removeRewardGenCommandEdit(Player player) { rewardGenCommandEdit.remove(player.getUniqueId()); }
    
    /**
     * Ends the permission edit for this player without touching other state.
     */
    public void removeCratePermissionEdit(Player player) { cratePermissionEdit.remove(player.getUniqueId()); }

    /**
     * Six-row create menu: slots 0–35 are left empty, row 36–44 is a gray separator, and the
     * bottom row holds cancel at 45, fillers at 46–52 and confirm at 53.
     */
    public void openCreateGui(Player player, String crateName) {
        // The %crate% placeholder in the configured title is replaced with the name being created.
        String title = plugin.getCrateManager().getGuiTitle("create-gui-title").replace("%crate%", crateName);

        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Fills the fifth row (slots 36–44) so the empty area above is visibly separated from the
        // buttons.
        for (int i = 36; i < 45; i++) {
            inv.setItem(i, getFillerPane());
        }

        inv.setItem(45, new ItemBuilder(Material.RED_WOOL)
            .name(plugin.getCrateManager().getMessageRaw("btn-cancel")).build());

        for (int i = 46; i < 53; i++) {
            inv.setItem(i, getFillerPane());
        }

        inv.setItem(53, new ItemBuilder(Material.LIME_WOOL)
            .name(plugin.getCrateManager().getMessageRaw("btn-confirm")).build());

        // The name is stored before opening, so it is available while the menu is shown; menu type
        // "create" is recorded next.
        setCrateCreateName(player, crateName);
        setOpenGui(player, "create");
        player.openInventory(inv);
    }

    /**
     * Black ring over the first and last nine slots and columns 0 and 8, gray everywhere inside.
     * For rows=6 (size 54) slots 0–8 and 45–53 are black. The themeColor argument does not change
     * the result.
     */
    public void fillModernBorder(Inventory inv, int rows, Material themeColor) {
        Material borderMat = Material.BLACK_STAINED_GLASS_PANE;
        Material fillMat = Material.GRAY_STAINED_GLASS_PANE;
        int size = rows * 9;
        for (int i = 0; i < size; i++) {
            // i < 9 selects the top row and i >= size - 9 the bottom row, so only size, not the
            // inventory's own size, decides the frame.
            if (i < 9 || i >= size - 9 || i % 9 == 0 || i % 9 == 8) {
                // A new pane is built for each slot here rather than one shared pane.
                inv.setItem(i, getFillerPane(borderMat));
            } else {
                inv.setItem(i, getFillerPane(fillMat));
            }
        }
    }

    /**
     * Three-row hub: a crates head at 11, a statistics compass at 13, a keys head at 15 and the
     * close button at 22, over a black and gray frame.
     */
    public void openEditorMain(Player player) {
        String title = plugin.getCrateManager().getGuiTitle("editor-title");
        Inventory inv = Bukkit.createInventory(null, 27, title);
        fillModernBorder(inv, 3, Material.CYAN_STAINED_GLASS_PANE);

        // Texture value passed to ItemBuilder.skullBase64 to give the player head its custom skin.
        String crateBase64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2Q2MjhkYTk2NjY2ZjZjYTdlNjdiMTJjZjU1ODlhODgxZmE2ZWEzNTVmMTJhYmU2NTJmMmM2Mjc5NGExZGQ3In19fQ==";
        // The name and lore use '&' color codes and a '&#' prefixed hex form, which ItemBuilder is
        // expected to translate when building.
        inv.setItem(11, new ItemBuilder(Material.PLAYER_HEAD)
            .skullBase64(crateBase64)
            .name("&#00ffcc&l" + plugin.getCrateManager().getMessageRaw("btn-crates"))
            .lore(
                "&8&m                     ",
                "&7View, edit, or create",
                "&7new crates.",
                "",
                "&b[Left Click] &fOpen Menu",
                "&8&m                     "
            ).build());

        String keyBase64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzM1NmJlYjVmZWExNTMzZWM1MWEzNDk2ZmMxNTI0Yjg4ODQwOTdjM2UyY2QxN2Y2NmJjMDU4MzNmYzMwZjJhOSJ9fX0=";
        inv.setItem(15, new ItemBuilder(Material.PLAYER_HEAD)
            .skullBase64(keyBase64)
            .name("&#ffcc00&l" + plugin.getCrateManager().getMessageRaw("btn-keys"))
            .lore(
                "&8&m                     ",
                "&7View crate keys and",
                "&7edit their details.",
                "",
                "&e[Left Click] &fOpen Menu",
                "&8&m                     "
            ).build());

        // The statistics lore is computed when the menu opens: crate count, 24-hour open count and
        // last opened crate. The values stay fixed while this inventory is open and refresh only
        // when it is opened again.
        inv.setItem(13, new ItemBuilder(Material.RECOVERY_COMPASS)
            .name("&#aaff00&lSystem Statistics")
            .lore(
                "&8&m                     ",
                "&7Live data about the",
                "&7server's crate system:",
                "",
                "&fTotal Crates: &e" + plugin.getCrateManager().getCrates().size(),
                "&fOpened (24h): &e" + plugin.getCrateManager().getOpenedLast24h(),
                "&fLast Opened: &e" + plugin.getCrateManager().getLastOpenedCrate(),
                "&8&m                     "
            )
            .glow()
            .build());

        // getCloseButton returns a clone of the cached head, so this slot never shares its
        // ItemStack with other menus.
        inv.setItem(22, getCloseButton());

        // Recorded as "editor_main"; no crate is selected for this menu.
        setOpenGui(player, "editor_main");
        player.openInventory(inv);
    }

    /**
     * Paged crate list over a six-row frame: 28 crates per page in the four middle rows, with
     * previous at 45, next at 53 and back at 49.
     */
    public void openCrateList(Player player, int page) {
        String title = plugin.getCrateManager().getGuiTitle("crate-list-title");
        // Copies the crate map's values into a list so they can be indexed by page offset; the
        // order is whatever the map's values iteration yields.
        List<Crate> allCrates = new ArrayList<>(plugin.getCrateManager().getCrates().values());
        int pageSize = 28;
        // Page count for the title, e.g. 30 crates give ceil(30/28) = 2 pages and the title ends
        // "(1/2)" on page 0.
        int maxPages = (int) Math.ceil((double) allCrates.size() / pageSize);
        // With no crates ceil(0) is 0, so this forces "(1/1)" instead of "(1/0)".
        if (maxPages == 0) maxPages = 1;

        Inventory inv = Bukkit.createInventory(null, 54, title + " (" + (page + 1) + "/" + maxPages + ")");
        fillModernBorder(inv, 6, Material.ORANGE_STAINED_GLASS_PANE);

        // Page 1 starts at index 28; end is capped at the list size, so the last page may hold
        // fewer than 28.
        int start = page * pageSize;
        int end = Math.min(start + pageSize, allCrates.size());

        // Slot walk over the inner grid: 10–16, then 17 is a border column and the +2 jump moves
        // to 19. This covers 19–25, 28–34 and 37–43, which is exactly 28 slots.
        int slot = 10;
        for (int i = start; i < end; i++) {
            Crate crate = allCrates.get(i);
            if (slot % 9 == 0) slot++;
            // Column 8 is the right border; adding 2 lands on column 1 of the next row.
            if (slot % 9 == 8) slot += 2;
            inv.setItem(slot, new ItemBuilder(crate.getIcon())
                .name("&6&l" + crate.getDisplayName())
                .lore(
                    "&7" + plugin.getCrateManager().getMessageRaw("click-to-get"),
                    "&7" + plugin.getCrateManager().getMessageRaw("right-click-settings")
                )
                .glow()
                .build());
            slot++;
            // After slot 43 is filled the counter reaches 44, so the loop stops before it could
            // write into the bottom border row.
            if (slot >= 44) break;
        }

        // Previous is shown only past page 0, and next only when items remain, e.g. 30 crates:
        // page 0 has end 28 < 30 so next shows; page 1 has end 30 and does not.
        if (page > 0) inv.setItem(45, getPrevPageButton());
        if (end < allCrates.size()) inv.setItem(53, getNextPageButton());

        inv.setItem(49, getBackButton());

        // Page, then menu type, are stored before the inventory opens so both are in place while
        // the player clicks.
        setCurrentPage(player, page);
        setOpenGui(player, "crate_list");
        player.openInventory(inv);
    }

    /**
     * Key list uses the same 28-slot paging and slot walk as the crate list, but shows each
     * crate's key item.
     */
    public void openKeyList(Player player, int page) {
        String title = plugin.getCrateManager().getGuiTitle("key-list-title");
        List<Crate> allCrates = new ArrayList<>(plugin.getCrateManager().getCrates().values());
        int pageSize = 28;
        int maxPages = (int) Math.ceil((double) allCrates.size() / pageSize);
        if (maxPages == 0) maxPages = 1;

        Inventory inv = Bukkit.createInventory(null, 54, title + " (" + (page + 1) + "/" + maxPages + ")");
        fillModernBorder(inv, 6, Material.LIGHT_BLUE_STAINED_GLASS_PANE);

        int start = page * pageSize;
        int end = Math.min(start + pageSize, allCrates.size());

        int slot = 10;
        for (int i = start; i < end; i++) {
            Crate crate = allCrates.get(i);
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;

            // A fresh key item per crate, so editing its lore and name here does not change any
            // other key.
            ItemStack keyItem = plugin.getCrateManager().createKeyItem(crate);
            ItemMeta meta = keyItem.getItemMeta();
            if (meta != null) {
                // Keeps any lore the key already has and appends a blank line plus two hint lines.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add("");
                lore.add("&7" + plugin.getCrateManager().getMessageRaw("click-to-get"));
                lore.add("&7" + plugin.getCrateManager().getMessageRaw("click-for-amount"));
                // The whole lore, old lines included, is run through ColorUtil.colorize, because
                // setLore is given the text directly rather than through ItemBuilder.
                List<String> colorizedLore = new ArrayList<>();
                for (String line : lore) {
                    colorizedLore.add(ColorUtil.colorize(line));
                }
                meta.setLore(colorizedLore);
                // A default name of the crate's display name plus " Key" is set only when the key
                // item has none.
                if (!meta.hasDisplayName()) {
                    meta.setDisplayName(ColorUtil.colorize("&b&l" + crate.getDisplayName() + " &7Key"));
                }
                keyItem.setItemMeta(meta);
            }

            inv.setItem(slot, keyItem);
            slot++;
            // Same stop at slot 44 as the crate list, keeping items out of the bottom border.
            if (slot >= 44) break;
        }

        if (page > 0) inv.setItem(45, getPrevPageButton());
        if (end < allCrates.size()) inv.setItem(53, getNextPageButton());
        inv.setItem(49, getBackButton());

        setCurrentPage(player, page);
        setOpenGui(player, "key_list");
        player.openInventory(inv);
    }

    /**
     * Lets a player pick a stack of keys: five stacks of 1, 5, 16, 32 and 64 in slots 20–24 of the
     * second row.
     */
    public void openKeyAmountGui(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        // An unknown crate id returns before any inventory is created or state is changed.
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("amount-title").replace("%crate%", crate.getDisplayName());
        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.LIGHT_BLUE_STAINED_GLASS_PANE);

        // amounts and slots are parallel arrays; entry i of one pairs with entry i of the other,
        // so they must stay the same length.
        int[] amounts = {1, 5, 16, 32, 64};
        int[] slots = {20, 21, 22, 23, 24};

        for (int i = 0; i < amounts.length; i++) {
            ItemStack keyItem = plugin.getCrateManager().createKeyItem(crate);
            // The stack size itself carries the amount, e.g. the third stack at slot 22 holds 16
            // keys.
            keyItem.setAmount(amounts[i]);

            ItemMeta meta = keyItem.getItemMeta();
            if (meta != null) {
                // The name and lore replace the key's own, showing e.g. "16x <crate> Key", and
                // %amount% in the message becomes the same number.
                meta.setDisplayName(ColorUtil.colorize("&e&l" + amounts[i] + "x &7" + crate.getDisplayName() + " Key"));
                List<String> lore = new ArrayList<>();
                lore.add(ColorUtil.colorize("&7" + plugin.getCrateManager().getMessageRaw("click-to-get-amount").replace("%amount%", String.valueOf(amounts[i]))));
                meta.setLore(lore);
                keyItem.setItemMeta(meta);
            }

            inv.setItem(slots[i], keyItem);
        }

        inv.setItem(49, getBackButton());

        // Stores the crate id so the chosen stack can be tied back to its crate.
        setSelectedCrate(player, crateId);
        setOpenGui(player, "key_amount");
        player.openInventory(inv);
    }

    /**
     * Hub for one crate's settings: chances 20, icon 21, permission 13, animation 22, effect 23,
     * display effect 24, key customizer 30, hologram color 31, special settings 32, back 49.
     */
    public void openCrateSettings(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("settings-title").replace("%crate%", crate.getDisplayName());
        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.CYAN_STAINED_GLASS_PANE);

        inv.setItem(20, new ItemBuilder(ICON_DICE)
            .name("&a&l" + plugin.getCrateManager().getMessageRaw("btn-chances"))
            .glow()
            .build());

        inv.setItem(21, new ItemBuilder(ICON_CHEST_ICON)
            .name("&e&l" + plugin.getCrateManager().getMessageRaw("btn-icon"))
            .glow()
            .build());

        // A null or empty permission is shown with the "permission-none" message, and %perm% in
        // the info line takes whichever string results.
        String perm = crate.getRequiredPermission();
        String permDisplay = (perm != null && !perm.isEmpty()) ? perm : plugin.getCrateManager().getMessageRaw("permission-none");
        inv.setItem(13, new ItemBuilder(Material.PAPER)
            .name(plugin.getCrateManager().getMessageRaw("btn-permission"))
            .lore(
                "",
                plugin.getCrateManager().getMessageRaw("permission-info").replace("%perm%", permDisplay),
                "",
                plugin.getCrateManager().getMessageRaw("permission-left-click"),
                plugin.getCrateManager().getMessageRaw("permission-right-click")
            ).glow()
            .build());

        inv.setItem(22, new ItemBuilder(ICON_ANIMATION)
            .name("&c&l" + plugin.getCrateManager().getMessageRaw("btn-animation"))
            .glow()
            .build());

        inv.setItem(23, new ItemBuilder(ICON_MAGIC)
            .name("&d&l" + plugin.getCrateManager().getMessageRaw("btn-effect"))
            .glow()
            .build());

        inv.setItem(24, new ItemBuilder(Material.END_ROD)
            .name("&b&l" + plugin.getCrateManager().getMessageRaw("btn-display-effect"))
            .glow()
            .build());

        inv.setItem(30, new ItemBuilder(Material.TRIPWIRE_HOOK)
            .name(plugin.getCrateManager().getMessageRaw("btn-key-customizer"))
            .glow()
            .build());

        inv.setItem(31, new ItemBuilder(ICON_COLOR)
            .name("&f&l" + plugin.getCrateManager().getMessageRaw("btn-hologram-color"))
            .glow()
            .build());

        inv.setItem(32, new ItemBuilder(Material.REPEATER)
            .name(plugin.getCrateManager().getMessageRaw("btn-special-settings"))
            .glow()
            .build());

        inv.setItem(49, getBackButton());

        // Selected crate is recorded first so every sub-menu reached from here knows which crate
        // it edits.
        setSelectedCrate(player, crateId);
        setOpenGui(player, "crate_settings");
        player.openInventory(inv);
    }

    /**
     * Paged list of a crate's rewards with their chances and click hints, plus a total-chance
     * indicator at 48 and an auto-distribute button at 50.
     */
    public void openChanceEditor(Player player, String crateId, int page) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("chance-title").replace("%crate%", crate.getDisplayName());
        // The title shows only the one-based page number, e.g. "(2)" for page 1, with no total
        // page count.
        Inventory inv = Bukkit.createInventory(null, 54, title + " (" + (page + 1) + ")");
        fillModernBorder(inv, 6, Material.LIME_STAINED_GLASS_PANE);

        List<CrateItem> items = crate.getItems();
        int pageSize = 28;
        int start = page * pageSize;
        int end = Math.min(start + pageSize, items.size());

        int slot = 10;
        for (int i = start; i < end; i++) {
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;
            // Checked before placing, so at most slot 43 is used and the bottom row stays border.
            if (slot >= 44) break;

            CrateItem crateItem = items.get(i);
            // Locale.US fixes the decimal point and one decimal place, e.g. a chance of 12.345
            // prints "12.3" and never "12,3".
            String formattedChance = String.format(Locale.US, "%.1f", crateItem.getChance());
            // ItemBuilder is given the reward's stack, and the hint lines are added to it with
            // addLore.
            ItemStack display = new ItemBuilder(crateItem.getItemStack())
                .addLore("")
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("chance-info")
                    .replace("%%chance%%", formattedChance)
                    .replace("%chance%", formattedChance))
                .addLore("")
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("left-click-info"))
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("right-click-info"))
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("shift-left-info"))
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("shift-right-info"))
                .addLore("&7" + plugin.getCrateManager().getMessageRaw("middle-click-remove"))
                .build();
            inv.setItem(slot, display);
            slot++;
        }

        // Totals between 99.9 and 100.1 show a lime dye and any other value a red one, so rounding
        // drift such as 99.99999 still counts as complete.
        double total = crate.getTotalChance();
        inv.setItem(48, new ItemBuilder(total >= 99.9 && total <= 100.1 ? Material.LIME_DYE : Material.RED_DYE)
            .name("&e" + plugin.getCrateManager().getMessageRaw("total-chance").replace("%total%", String.format(Locale.US, "%.1f", total)))
            .build());

        inv.setItem(50, new ItemBuilder(Material.EXPERIENCE_BOTTLE)
            .name("&a&l" + plugin.getCrateManager().getMessageRaw("btn-auto-distribute"))
            .glow()
            .build());

        // Same previous/next rule as the other paged lists: next only while end is below the
        // reward count.
        if (page > 0) inv.setItem(45, getPrevPageButton());
        if (end < items.size()) inv.setItem(53, getNextPageButton());
        inv.setItem(49, getBackButton());

        // The chance editor records page, crate and menu type, which together identify what a
        // clicked slot refers to.
        setCurrentPage(player, page);
        setSelectedCrate(player, crateId);
        setOpenGui(player, "chance_editor");
        player.openInventory(inv);
    }

    /**
     * Shows up to ten animation types in slots 20–24 and 29–33, with the crate's current one
     * marked and glowing.
     */
    public void openAnimationSelect(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("animation-title").replace("%crate%", crate.getDisplayName());
        // Language code from config, defaulting to "en", passed to the enum's display name and
        // description.
        String lang = plugin.getConfig().getString("language", "en");
        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.MAGENTA_STAINED_GLASS_PANE);

        AnimationType[] types = AnimationType.values();
        int[] slots = {20, 21, 22, 23, 24, 29, 30, 31, 32, 33};

        // The loop stops at whichever runs out first, so any AnimationType beyond the tenth is not
        // shown.
        for (int i = 0; i < types.length && i < slots.length; i++) {
            AnimationType type = types[i];
            // Compared by enum identity; exactly the current type gets the "selected" line and the
            // glow.
            boolean selected = crate.getAnimationType() == type;

            ItemBuilder builder = new ItemBuilder(type.getIcon())
                .name("&e&l" + type.getDisplayName(lang))
                .lore(
                    "&7" + type.getDescription(lang),
                    "",
                    selected ? "&a" + plugin.getCrateManager().getMessageRaw("selected") : "&7" + plugin.getCrateManager().getMessageRaw("click-to-select")
                );
            if (selected) builder.glow();
            inv.setItem(slots[i], builder.build());
        }

        inv.setItem(49, getBackButton());

        setSelectedCrate(player, crateId);
        setOpenGui(player, "animation_select");
        player.openInventory(inv);
    }

    /**
     * Icon picker: 21 container materials in slots 10–16, 19–25 and 28–34, the current icon
     * glowing.
     */
    public void openIconSelect(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("icon-title").replace("%crate%", crate.getDisplayName());
        String lang = plugin.getConfig().getString("language", "en");
        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.PINK_STAINED_GLASS_PANE);

        // icons, namesEn, namesTr and slots are parallel arrays of 21 entries each, indexed by the
        // same i.
        Material[] icons = {
            Material.CHEST, Material.ENDER_CHEST, Material.TRAPPED_CHEST, Material.BARREL,
            Material.SHULKER_BOX, Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX,
            Material.MAGENTA_SHULKER_BOX, Material.LIGHT_BLUE_SHULKER_BOX, Material.YELLOW_SHULKER_BOX,
            Material.LIME_SHULKER_BOX, Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX,
            Material.LIGHT_GRAY_SHULKER_BOX, Material.CYAN_SHULKER_BOX, Material.PURPLE_SHULKER_BOX,
            Material.BLUE_SHULKER_BOX, Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX,
            Material.RED_SHULKER_BOX, Material.BLACK_SHULKER_BOX
        };

        String[] namesEn = {
            "Chest", "Ender Chest", "Trapped Chest", "Barrel",
            "Shulker Box", "White Shulker", "Orange Shulker",
            "Magenta Shulker", "Light Blue Shulker", "Yellow Shulker",
            "Lime Shulker", "Pink Shulker", "Gray Shulker",
            "Light Gray Shulker", "Cyan Shulker", "Purple Shulker",
            "Blue Shulker", "Brown Shulker", "Green Shulker",
            "Red Shulker", "Black Shulker"
        };

        String[] namesTr = {
            "Normal Sandik", "Ender Sandigi", "Tuzak Sandigi", "Fici",
            "Shulker Kutusu", "Beyaz Shulker", "Turuncu Shulker",
            "Mor Shulker", "Acik Mavi Shulker", "Sari Shulker",
            "Acik Yesil Shulker", "Pembe Shulker", "Gri Shulker",
            "Acik Gri Shulker", "Turkuaz Shulker", "Koyu Mor Shulker",
            "Mavi Shulker", "Kahverengi Shulker", "Yesil Shulker",
            "Kirmizi Shulker", "Siyah Shulker"
        };

        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

        for (int i = 0; i < icons.length; i++) {
            Material icon = icons[i];
            boolean selected = crate.getIcon() == icon;
            // Only the exact code "tr" picks the Turkish names; any other language gets English.
            String name = lang.equals("tr") ? namesTr[i] : namesEn[i];

            ItemBuilder builder = new ItemBuilder(icon)
                .name("&e" + name)
                .lore(selected ? plugin.getCrateManager().getMessageRaw("selected") : plugin.getCrateManager().getMessageRaw("click-to-select"));
            if (selected) builder.glow();

            // If placing an icon throws, that icon is skipped and the rest of the menu is still
            // built and opened.
            try {
                inv.setItem(slots[i], builder.build());
            } catch (Exception e) { /* skip */ }
        }

        inv.setItem(49, getBackButton());

        setSelectedCrate(player, crateId);
        setOpenGui(player, "icon_select");
        player.openInventory(inv);
    }

    /**
     * Effect picker: up to five CrateEffectType values in slots 20–24, the current one marked.
     */
    public void openEffectSelect(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("effect-title").replace("%crate%", crate.getDisplayName());
        String lang = plugin.getConfig().getString("language", "en");
        Inventory inv = Bukkit.createInventory(null, 54, title);

        fillModernBorder(inv, 6, Material.PURPLE_STAINED_GLASS_PANE);

        CrateEffectType[] types = CrateEffectType.values();
        int[] slots = {20, 21, 22, 23, 24};

        // Types past the fifth have no slot and are not shown.
        for (int i = 0; i < types.length && i < slots.length; i++) {
            CrateEffectType type = types[i];
            boolean selected = crate.getEffectType() == type;

            ItemBuilder builder = new ItemBuilder(type.getIcon())
                .name("&e&l" + type.getDisplayName(lang))
                .lore(
                    "&7" + type.getDescription(lang),
                    "",
                    selected ? "&a" + plugin.getCrateManager().getMessageRaw("selected") : "&7" + plugin.getCrateManager().getMessageRaw("click-to-select")
                );
            if (selected) builder.glow();
            inv.setItem(slots[i], builder.build());
        }

        inv.setItem(49, getBackButton());

        setSelectedCrate(player, crateId);
        setOpenGui(player, "effect_select");
        player.openInventory(inv);
    }

    /**
     * Display-effect picker with seven slots: 20–24 on row two and 30 and 32 on row three.
     */
    public void openDisplayEffectSelect(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("display-effect-title").replace("%crate%", crate.getDisplayName());
        String lang = plugin.getConfig().getString("language", "en");
        Inventory inv = Bukkit.createInventory(null, 54, title);

        fillModernBorder(inv, 6, Material.PURPLE_STAINED_GLASS_PANE);

        CrateDisplayEffect[] types = CrateDisplayEffect.values();
        int[] slots = {20, 21, 22, 23, 24, 30, 32};
        // namesEn, namesTr and icons are indexed by the same i as CrateDisplayEffect.values(), so
        // their order must match the enum's declaration order.
        String[] namesEn = {
            "None",
            "Halo",
            "Magic Swirl",
            "Flame Pulse",
            "Sparkle",
            "Void Spiral",
            "Aurora"
        };
        String[] namesTr = {
            "Yok",
            "Halka",
            "Sihirli Girdap",
            "Alev Ritmi",
            "Parilti",
            "Bosluk Girdabi",
            "Aurora"
        };
        Material[] icons = {
            Material.BARRIER,
            Material.END_ROD,
            Material.NETHER_STAR,
            Material.BLAZE_POWDER,
            Material.GLOWSTONE_DUST,
            Material.ENDER_EYE,
            Material.AMETHYST_SHARD
        };

        // The loop is bounded by the enum size and the seven slots; the name and icon arrays also
        // hold seven entries, so more than seven values would show only the first seven.
        for (int i = 0; i < types.length && i < slots.length; i++) {
            CrateDisplayEffect type = types[i];
            boolean selected = crate.getDisplayEffect() == type;

            String name = lang.equals("tr") ? namesTr[i] : namesEn[i];
            ItemBuilder builder = new ItemBuilder(icons[i])
                .name("&e&l" + name)
                .lore(
                    "",
                    selected ? "&a" + plugin.getCrateManager().getMessageRaw("selected") : "&7" + plugin.getCrateManager().getMessageRaw("click-to-select")
                );

            if (selected) builder.glow();
            inv.setItem(slots[i], builder.build());
        }

        inv.setItem(49, getBackButton());

        setSelectedCrate(player, crateId);
        setOpenGui(player, "display_effect_select");
        player.openInventory(inv);
    }

    /**
     * Player-facing preview of a crate's rewards with their chances; the caller passes the Crate
     * itself rather than an id.
     */
    public void openPreview(Player player, Crate crate, int page) {
        // The title is only the crate's colorized display name, with no page number.
        String title = ColorUtil.colorize(crate.getDisplayName());
        List<CrateItem> allItems = crate.getItems();
        int pageSize = 28;
        // maxPages is computed with the same 0-to-1 guard as the other lists but does not appear
        // in this title.
        int maxPages = (int) Math.ceil((double) allItems.size() / pageSize);
        if (maxPages == 0) maxPages = 1;

        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.BLACK_STAINED_GLASS_PANE);

        int start = page * pageSize;
        int end = Math.min(start + pageSize, allItems.size());
        int slot = 10;
        for (int i = start; i < end; i++) {
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;
            if (slot >= 44) break;

            CrateItem crateItem = allItems.get(i);
            // The reward stack is cloned so the chance line appended below changes only the
            // displayed copy, not the crate's stored item.
            ItemStack item = crateItem.getItemStack().clone();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Existing lore is kept and a spacer plus the formatted chance line are appended,
                // using the same placeholder order as the chance editor.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(" ");
                String formattedChance = String.format(Locale.US, "%.1f", crateItem.getChance());
                lore.add(ColorUtil.colorize("&7" + plugin.getCrateManager().getMessageRaw("chance-info")
                    .replace("%%chance%%", formattedChance)
                    .replace("%chance%", formattedChance)));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
            slot++;
        }

        if (page > 0) inv.setItem(45, getPrevPageButton());
        if (end < allItems.size()) inv.setItem(53, getNextPageButton());
        // The preview uses the close head at 49 instead of a back button.
        inv.setItem(49, getCloseButton());

        setCurrentPage(player, page);
        // Stores the crate's id, taken from the Crate object, as the selection.
        setSelectedCrate(player, crate.getId());
        setOpenGui(player, "preview");
        player.openInventory(inv);
    }

    /**
     * Reward picker for a selective crate: same page layout as the preview, but each reward
     * carries a claim hint instead of its chance.
     */
    public void openSelectiveCrate(Player player, String crateId, int page) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // Here a missing language key defaults to "tr", and the comparison ignores case.
        boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");
        String titlePrefix = isTr ? "&8Garanti Ödül Seç: " : "&8Select Reward: ";
        // "&r" after the prefix resets formatting so the crate name's own colors apply.
        String title = ColorUtil.colorize(titlePrefix + "&r" + crate.getDisplayName());
        
        List<CrateItem> allItems = crate.getItems();
        int pageSize = 28;
        int maxPages = (int) Math.ceil((double) allItems.size() / pageSize);
        if (maxPages == 0) maxPages = 1;

        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.BLACK_STAINED_GLASS_PANE);

        int start = page * pageSize;
        int end = Math.min(start + pageSize, allItems.size());
        int slot = 10;
        for (int i = start; i < end; i++) {
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;
            if (slot >= 44) break;

            CrateItem crateItem = allItems.get(i);
            // Cloned for the same reason as in the preview: the claim hint must not end up on the
            // crate's stored item.
            ItemStack item = crateItem.getItemStack().clone();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(" ");
                lore.add(ColorUtil.colorize("&a" + plugin.getCrateManager().getMessageRaw("click-to-claim")));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
            slot++;
        }

        if (page > 0) inv.setItem(45, getPrevPageButton());
        if (end < allItems.size()) inv.setItem(53, getNextPageButton());
        inv.setItem(49, getCloseButton());

        setCurrentPage(player, page);
        setSelectedCrate(player, crate.getId());
        setOpenGui(player, "selective_crate");
        player.openInventory(inv);
    }

    /**
     * Reward-generator form: name sign at 11, command paper at 15, create button at 26, showing
     * the values typed so far.
     */
    public void openRewardGenGui(Player player) {
        String title = ColorUtil.colorize("&8Reward Generator");
        Inventory inv = Bukkit.createInventory(null, 27, title);
        // fillSimpleBorder covers all 27 slots, so the three buttons placed afterwards replace
        // filler panes; slot 26 is the bottom-right corner.
        fillSimpleBorder(inv, 3, Material.LIME_STAINED_GLASS_PANE);

        // A null value means not yet set and shows the "not set" text; anything else is shown in
        // white.
        String currentName = getRewardGenName(player);
        String currentCommand = getRewardGenCommand(player);

        boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");

        inv.setItem(11, new ItemBuilder(Material.OAK_SIGN)
            .name("&e&l" + (isTr ? "Ödül Adı" : "Reward Name"))
            .lore("&7" + (currentName == null ? (isTr ? "Henüz ayarlanmadı." : "Not set yet.") : "&f" + currentName), "", "&e" + (isTr ? "Ayarlamak için tıkla!" : "Click to set!"))
            .build());

        inv.setItem(15, new ItemBuilder(Material.PAPER)
            .name("&a&l" + (isTr ? "Ödül Komutu" : "Reward Command"))
            .lore("&7" + (currentCommand == null ? (isTr ? "Henüz ayarlanmadı." : "Not set yet.") : "&f" + currentCommand), "", "&e" + (isTr ? "Ayarlamak için tıkla!" : "Click to set!"))
            .build());

        inv.setItem(26, new ItemBuilder(Material.LIME_WOOL)
            .name("&a&l" + (isTr ? "Ödülü Oluştur" : "Create Reward"))
            .build());

        // No crate is selected here; the typed name and command are the only state this menu
        // relies on.
        setOpenGui(player, "reward_gen");
        player.openInventory(inv);
    }

    /**
     * Hologram color picker: 16 wool blocks, each tied to a '&' color code plus bold, in slots
     * 10–16, 19–25, 30 and 32.
     */
    public void openColorSelect(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("color-select-title").replace("%crate%", crate.getDisplayName());
        String lang = plugin.getConfig().getString("language", "en");
        Inventory inv = Bukkit.createInventory(null, 54, title);
        fillModernBorder(inv, 6, Material.LIME_STAINED_GLASS_PANE);

        // wools, codes, namesEn, namesTr and slots are parallel 16-entry arrays, matched with the
        // fixed loop bound of 16 below.
        Material[] wools = {
            Material.BLACK_WOOL, Material.BLUE_WOOL, Material.GREEN_WOOL,
            Material.CYAN_WOOL, Material.RED_WOOL, Material.PURPLE_WOOL,
            Material.ORANGE_WOOL, Material.LIGHT_GRAY_WOOL, Material.GRAY_WOOL,
            Material.LIGHT_BLUE_WOOL, Material.LIME_WOOL, Material.CYAN_WOOL,
            Material.PINK_WOOL, Material.MAGENTA_WOOL, Material.YELLOW_WOOL,
            Material.WHITE_WOOL
        };

        String[] codes = {
            "&0&l", "&1&l", "&2&l", "&3&l", "&4&l", "&5&l",
            "&6&l", "&7&l", "&8&l", "&9&l", "&a&l", "&b&l",
            "&c&l", "&d&l", "&e&l", "&f&l"
        };

        String[] namesEn = {
            "Black", "Dark Blue", "Dark Green", "Dark Aqua",
            "Dark Red", "Dark Purple", "Gold", "Gray",
            "Dark Gray", "Blue", "Green", "Aqua",
            "Red", "Light Purple", "Yellow", "White"
        };

        String[] namesTr = {
            "Siyah", "Koyu Mavi", "Koyu Yesil", "Koyu Turkuaz",
            "Koyu Kirmizi", "Koyu Mor", "Altin", "Gri",
            "Koyu Gri", "Mavi", "Yesil", "Turkuaz",
            "Kirmizi", "Acik Mor", "Sari", "Beyaz"
        };

        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 30, 32};

        for (int i = 0; i < 16; i++) {
            // Selection is an exact string match against the stored code, e.g. a stored "&c&l"
            // marks the red wool; a stored "&c" alone matches none.
            boolean selected = crate.getHologramColor().equals(codes[i]);
            String name = lang.equals("tr") ? namesTr[i] : namesEn[i];

            ItemBuilder builder = new ItemBuilder(wools[i])
                .name(codes[i] + name)
                .lore("", selected ? "&a" + plugin.getCrateManager().getMessageRaw("selected") : "&7" + plugin.getCrateManager().getMessageRaw("click-to-select"));
            if (selected) builder.glow();
            inv.setItem(slots[i], builder.build());
        }

        inv.setItem(49, getBackButton());

        // Only the menu type is recorded here; the selected crate is not updated by this method.
        setOpenGui(player, "color_select");
        player.openInventory(inv);
    }

    /**
     * Builds the close head once, caches it, and returns a clone every time so no menu shares or
     * alters the cached ItemStack.
     */
    private ItemStack getCloseButton() {
        if (cachedCloseButton != null) {
            return cachedCloseButton.clone();
        }
        // The head is skinned in two stages: first through the Bukkit profile API, then through a
        // reflective authlib fallback if that throws.
        ItemStack closeHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) closeHead.getItemMeta();
        if (sm != null) {
            String url = "http://textures.minecraft.net/texture/cad532adba9b4f9efeb47f4d6b4fc1ed2e6de5ccaa779f55598e1eaecaeef892";
            // Wraps the texture address in the textures JSON shape and Base64-encodes it; only the
            // fallback path uses this value.
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
            String base64 = Base64.getEncoder().encodeToString(json.getBytes());

            // A fixed UUID for the profile, so every build of this head uses the same profile id.
            UUID uuid = UUID.fromString("cad532ad-ba9b-4f9e-feb4-7f4d6b4fc1ed");
            try {
                PlayerProfile profile = Bukkit.createPlayerProfile(uuid);
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(new URL(url));
                profile.setTextures(textures);
                sm.setOwnerProfile(profile);
            } catch (Throwable t) {
                try {
                    GameProfile profile = new GameProfile(uuid, "");
                    // Looks up getProperties and the map's put method by reflection rather than
                    // calling them directly.
                    Object propertyMap = profile.getClass().getMethod("getProperties").invoke(profile);
                    Object property = Property.class.getConstructor(String.class, String.class).newInstance("textures", base64);
                    propertyMap.getClass().getMethod("put", Object.class, Object.class).invoke(propertyMap, "textures", property);
                    // Writes the profile straight into the skull meta's private "profile" field;
                    // if any reflective step fails, the head keeps its default skin.
                    Field profileField = sm.getClass().getDeclaredField("profile");
                    profileField.setAccessible(true);
                    profileField.set(sm, profile);
                } catch (Exception ignored) {}
            }
            // The skinned meta must be set back on the stack, or the profile changes are lost.
            closeHead.setItemMeta(sm);
        }

        // The label is read from messages only on this first build; the cached copy keeps that
        // text for the life of this manager.
        cachedCloseButton = new ItemBuilder(closeHead)
                .name("&c&l" + plugin.getCrateManager().getMessageRaw("btn-close"))
                .build();
        return cachedCloseButton.clone();
    }

    /**
     * Not cached: each call builds a new head through ItemBuilder.skullBase64 and reads the back
     * label from messages again.
     */
    public ItemStack getBackButton() {
        ItemStack backHead = new ItemStack(Material.PLAYER_HEAD);
        String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTc0OTQyZTMyNGE2NDhlOWFlZDcyZWFmMzY0NjkyMGEyOTI2NDM4YmU2NWVmM2FlYjkzZjZhMmVjYjAzZTU5NiJ9fX0=";
        return new ItemBuilder(backHead)
            .skullBase64(base64)
            .name("&c&l" + plugin.getCrateManager().getMessageRaw("btn-back"))
            .build();
    }

    /**
     * Same build-once, clone-on-use scheme and two-stage skinning as getCloseButton, with its own
     * texture and UUID.
     */
    private ItemStack getNextPageButton() {
        if (cachedNextPageButton != null) {
            return cachedNextPageButton.clone();
        }
        ItemStack nextHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) nextHead.getItemMeta();
        if (sm != null) {
            String url = "http://textures.minecraft.net/texture/e99ab441fc97f609081ad3ce33d598291d51bef8cb7ad2484b5c1387c7a84";
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
            String base64 = Base64.getEncoder().encodeToString(json.getBytes());

            UUID uuid = UUID.fromString("e99ab441-fc97-4609-881a-d3ce33d59829");
            try {
                PlayerProfile profile = Bukkit.createPlayerProfile(uuid);
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(new URL(url));
                profile.setTextures(textures);
                sm.setOwnerProfile(profile);
            } catch (Throwable t) {
                try {
                    GameProfile profile = new GameProfile(uuid, "");
                    Object propertyMap = profile.getClass().getMethod("getProperties").invoke(profile);
                    Object property = Property.class.getConstructor(String.class, String.class).newInstance("textures", base64);
                    propertyMap.getClass().getMethod("put", Object.class, Object.class).invoke(propertyMap, "textures", property);
                    Field profileField = sm.getClass().getDeclaredField("profile");
                    profileField.setAccessible(true);
                    profileField.set(sm, profile);
                } catch (Exception ignored) {}
            }
            nextHead.setItemMeta(sm);
        }

        // The "Next Page" label is fixed text, not read from messages.
        cachedNextPageButton = new ItemBuilder(nextHead)
                .name("&e&lNext Page")
                .build();
        return cachedNextPageButton.clone();
    }

    /**
     * Same scheme as the next-page head, with its own texture, UUID and fixed "Previous Page"
     * label.
     */
    private ItemStack getPrevPageButton() {
        if (cachedPrevPageButton != null) {
            return cachedPrevPageButton.clone();
        }
        ItemStack prevHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) prevHead.getItemMeta();
        if (sm != null) {
            String url = "http://textures.minecraft.net/texture/ba6caa1e1e9d9aef59278711422787a017993c5b292518c9f632d412f5a659";
            String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
            String base64 = Base64.getEncoder().encodeToString(json.getBytes());

            UUID uuid = UUID.fromString("ba6caa1e-1e9d-4aef-5927-8711422787a0");
            try {
                PlayerProfile profile = Bukkit.createPlayerProfile(uuid);
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(new URL(url));
                profile.setTextures(textures);
                sm.setOwnerProfile(profile);
            } catch (Throwable t) {
                try {
                    GameProfile profile = new GameProfile(uuid, "");
                    Object propertyMap = profile.getClass().getMethod("getProperties").invoke(profile);
                    Object property = Property.class.getConstructor(String.class, String.class).newInstance("textures", base64);
                    propertyMap.getClass().getMethod("put", Object.class, Object.class).invoke(propertyMap, "textures", property);
                    Field profileField = sm.getClass().getDeclaredField("profile");
                    profileField.setAccessible(true);
                    profileField.set(sm, profile);
                } catch (Exception ignored) {}
            }
            prevHead.setItemMeta(sm);
        }

        // Cached after the first call; later calls return clones of this stack.
        cachedPrevPageButton = new ItemBuilder(prevHead)
                .name("&e&lPrevious Page")
                .build();
        return cachedPrevPageButton.clone();
    }

    /**
     * Three-row screen showing the crate's current key at the centre slot 13 with an instruction
     * line, and back at 22.
     */
    public void openKeyCustomizer(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("key-customizer-title")
                .replace("%crate%", crate.getDisplayName());
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Modern centered border TeltaRio-style
        fillAll(inv);
        // Every slot except 13 and 22 is repainted black over the gray from fillAll; those two are
        // filled right after.
        for (int i = 0; i < 27; i++) {
            if (i == 13 || i == 22) continue;
            inv.setItem(i, getFillerPane(Material.BLACK_STAINED_GLASS_PANE));
        }

        // Gosterge Slotu (Merkez)
        ItemStack currentKey = plugin.getCrateManager().createKeyItem(crate);
        // Existing key lore is kept and a blank line plus the instruction message are appended;
        // the lines are not passed through colorize here.
        ItemMeta meta = currentKey.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
            lore.add("");
            lore.add(plugin.getCrateManager().getMessageRaw("key-customizer-instruction"));
            meta.setLore(lore);
            currentKey.setItemMeta(meta);
        }
        inv.setItem(13, currentKey);

        // Geri Don (Alt Merkez)
        inv.setItem(22, getBackButton());

        // The crate id is stored so a change made from this screen can be applied to the right
        // crate.
        setSelectedCrate(player, crateId);
        setOpenGui(player, "key_customizer");
        player.openInventory(inv);
    }

    /**
     * Toggles for one crate: one-time at 11, selective at 13, limited time at 15, back at 22, each
     * glowing when enabled.
     */
    public void openSpecialSettings(Player player, String crateId) {
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        String title = plugin.getCrateManager().getGuiTitle("special-settings-title")
                .replace("%crate%", crate.getDisplayName());
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Modern TeltaRio-style geometric pattern
        fillAll(inv);
        // Slot 13 is not skipped here and is painted black, but the selective button placed later
        // replaces it.
        for (int i = 0; i < 27; i++) {
            if (i == 11 || i == 15 || i == 22) continue;
            inv.setItem(i, getFillerPane(Material.BLACK_STAINED_GLASS_PANE));
        }

        // Tek seferlik acik mi?
        String statusStr = crate.isOneTimeCrate() ? 
                plugin.getCrateManager().getMessageRaw("status-enabled") : 
                plugin.getCrateManager().getMessageRaw("status-disabled");

        // glow(boolean) ties the glint to the flag, so an enabled toggle glows and a disabled one
        // does not.
        inv.setItem(11, new ItemBuilder(Material.GOLD_BLOCK)
                .name(plugin.getCrateManager().getMessageRaw("btn-one-time"))
                .lore(
                    plugin.getCrateManager().getMessageRaw("one-time-desc"),
                    "",
                    plugin.getCrateManager().getMessageRaw("status-label") + statusStr
                )
                .glow(crate.isOneTimeCrate())
                .build());

        // Garanti Odul Modu acik mi?
        String selectiveStatusStr = crate.isSelectiveCrate() ? 
                plugin.getCrateManager().getMessageRaw("status-enabled") : 
                plugin.getCrateManager().getMessageRaw("status-disabled");

        inv.setItem(13, new ItemBuilder(Material.NETHER_STAR)
                .name(plugin.getCrateManager().getMessageRaw("btn-selective"))
                .lore(
                    plugin.getCrateManager().getMessageRaw("selective-desc"),
                    "",
                    plugin.getCrateManager().getMessageRaw("status-label") + selectiveStatusStr
                )
                .glow(crate.isSelectiveCrate())
                .build());

        // Suresi Sinirli Kasa acik mi?
        String limitStatusStr = crate.isLimitedTime() ? 
                plugin.getCrateManager().getMessageRaw("status-enabled") : 
                plugin.getCrateManager().getMessageRaw("status-disabled");

        // The limited-time button's name and lore are built in code per language rather than from
        // messages, and "tr" is the default when the key is absent.
        String btnName = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ? "&d&lSüreli Kasa" : "&d&lLimited Time Crate";
        List<String> lore = new ArrayList<>();
        if (plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr")) {
            lore.add("&7Kasanın aktif kalacağı süreyi belirler.");
            lore.add("&7Süre dolduğunda kasa tamamen silinir.");
            lore.add("");
            lore.add("&7Durum: " + limitStatusStr);
            if (crate.isLimitedTime()) {
                // Remaining time is derived from the stored expiry, e.g. 5,430,000 ms left gives 1
                // hour (5,430,000 / 3,600,000) and 30 minutes (1,830,000 / 60,000, truncated).
                long remainingMillis = crate.getExpirationTime() - System.currentTimeMillis();
                // After expiry the difference is negative; Java's division and remainder keep the
                // sign, so Math.max clamps both parts to 0 and the lore reads 0 and 0.
                long hours = Math.max(0, remainingMillis / (1000 * 60 * 60));
                long minutes = Math.max(0, (remainingMillis % (1000 * 60 * 60)) / (1000 * 60));
                lore.add("&7Kalan Süre: &e" + hours + " sa. " + minutes + " dk.");
            }
            lore.add("");
            // An enabled timer offers disable on left click and change on right click; a disabled
            // one only offers setting a duration by chat.
            if (crate.isLimitedTime()) {
                lore.add("&aSol Tık: &7Süreli özelliği kapat");
                lore.add("&eSağ Tık: &7Süreyi değiştir");
            } else {
                lore.add("&aSol Tık: &7Süreyi chatten ayarla");
            }
        } else {
            lore.add("&7Limits the active duration of this crate.");
            lore.add("&7The crate is deleted when the duration ends.");
            lore.add("");
            lore.add("&7Status: " + limitStatusStr);
            if (crate.isLimitedTime()) {
                // Same hour and minute arithmetic and clamping as the Turkish branch, formatted as
                // "Xh Ym".
                long remainingMillis = crate.getExpirationTime() - System.currentTimeMillis();
                long hours = Math.max(0, remainingMillis / (1000 * 60 * 60));
                long minutes = Math.max(0, (remainingMillis % (1000 * 60 * 60)) / (1000 * 60));
                lore.add("&7Remaining: &e" + hours + "h " + minutes + "m");
            }
            lore.add("");
            if (crate.isLimitedTime()) {
                lore.add("&aLeft Click: &7Disable limited time");
                lore.add("&eRight Click: &7Change duration");
            } else {
                lore.add("&aLeft Click: &7Set duration via chat");
            }
        }

        // The lore list is built above with '&' codes and handed to ItemBuilder.lore as a List.
        inv.setItem(15, new ItemBuilder(Material.CLOCK)
                .name(btnName)
                .lore(lore)
                .glow(crate.isLimitedTime())
                .build());

        // Geri don (Alt Merkez)
        inv.setItem(22, getBackButton());

        // Recorded as "special_settings" with the crate selected, so a toggle click can be tied to
        // this crate.
        setSelectedCrate(player, crateId);
        setOpenGui(player, "special_settings");
        player.openInventory(inv);
    }
}
