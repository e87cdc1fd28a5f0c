// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player: inventory with cursor, open view, health, permissions; its actions come from the console. */
final class StandinPlayer extends StandinEntity implements Player {
    private final String name;
    private final boolean op;
    final Set<String> permissions = new HashSet<>();
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinView craftingView;
    private StandinView openView;
    private ItemStack cursor;
    private double health = 20;
    private boolean sneaking;
    boolean online = true;

    StandinPlayer(StandinServer server, String name, boolean op, Location location) {
        super(server, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
        craftingView = new StandinView(this, new StandinInventory(InventoryType.CRAFTING, 5, "Crafting", this), "Crafting");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Given permissions, else the default plugin.yml declares (op when undeclared). */
    @Override
    public boolean hasPermission(String perm) {
        return permissions.contains(perm) || server.permissionDefault(perm).getValue(op);
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                server.print("[" + name + "] " + ChatColor.stripColor(line));
            }
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                StandinPlayer.this.sendMessage(component.toPlainText());
            }
        };
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        world().playSound(location, sound, volume, pitch);
    }

    /**
     * Empty in this stub; on a real server this resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public void damage(double amount) {
        // Only lowers health, floored at 0. Bukkit's damage goes through the game's damage
        // handling, so a damage event fires and the hit can kill.
        setHealth(Math.max(0, health - amount));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // The upper bound is a fixed 20 here. Bukkit checks against the player's max health, which
        // can differ from 20.
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20, but was " + health);
        }
        this.health = health;
    }

    // ---- inventories ----

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    /** The open view, or null when only the player's own inventory is open. */
    StandinView openView() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) {
            leaveView(openView);
        }
        StandinInventory top = (StandinInventory) inv;
        // No InventoryOpenEvent is fired, so no listener can cancel the opening, which Bukkit
        // allows.
        openView = new StandinView(this, top, top.title);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            StandinView view = openView;
            leaveView(view);
            if (openView == view) {
                openView = null;
            }
        }
    }

    /** Fires the close event for a view being left; the cursor's item goes back to the inventory. */
    private void leaveView(StandinView view) {
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (cursor != null) {
            ItemStack item = cursor;
            cursor = null;
            for (ItemStack rest : inventory.addItem(item).values()) {
                world().dropItem(location, rest);
            }
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor.clone();
    }

    ItemStack cursor() {
        return cursor;
    }

    // ---- actions from the console ----

    void chat(String text) {
        if (text.startsWith("/")) {
            server.dispatchCommand(this, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, this, text, new HashSet<>(server.onlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // Prints a fixed "<name> message" form and ignores the event's format and recipients.
            // Bukkit formats the line with the event's format string and sends it only to the
            // recipients.
            server.print("<" + name + "> " + ChatColor.stripColor(event.getMessage()));
        }
    }

    /** A click on a raw slot of the open view; uncancelled clicks move items as the game does. */
    void click(int rawSlot, ClickType click) {
        StandinView view = (StandinView) getOpenInventory();
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null) {
            server.print("No slot " + rawSlot + " in " + name + "'s view");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || getOpenInventory() != view) {
            return;
        }
        StandinInventory inv = (StandinInventory) clicked;
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        // Left and right clicks both swap the whole cursor stack with the slot. In the game, a
        // right click takes half a stack or puts down a single item, and a left click merges like
        // items.
        if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            inv.items[slot] = cursor;
            cursor = current;
        } else if (click.isShiftClick() && current != null && view != craftingView) {
            Inventory other = inv == view.top ? inventory : view.top;
            Map<Integer, ItemStack> rest = other.addItem(current);
            inv.items[slot] = rest.isEmpty() ? null : rest.get(0);
        }
    }

    void place(StandinBlock block) {
        int held = inventory.getHeldItemSlot();
        ItemStack hand = inventory.getItem(held);
        if (hand == null || !hand.getType().isBlock() || !block.getType().isAir()) {
            return;
        }
        BlockState replaced = block.getState();
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.world.getBlockAt(block.x, block.y - 1, block.z), hand, this, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            replaced.update(true, false);
            return;
        }
        ItemStack now = inventory.getItem(held);
        if (now != null) {
            now.setAmount(now.getAmount() - 1);
            inventory.getItem(held);
        }
    }

    void breakBlock(StandinBlock block, boolean sneak) {
        boolean was = sneaking;
        sneaking = sneak || was;
        try {
            BlockBreakEvent event = new BlockBreakEvent(block, this);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                block.setType(Material.AIR);
            }
        } finally {
            sneaking = was;
        }
    }

    void interact(Action action, StandinBlock block) {
        ItemStack hand = inventory.getItem(inventory.getHeldItemSlot());
        server.getPluginManager().callEvent(new PlayerInteractEvent(this, action, hand, block, block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
    }

    void quit() {
        closeInventory();
        online = false;
    }
}
