/*
 * Turns a player's next chat message into input for a pending admin prompt: a reward generator
 * name, a reward generator command, a crate's required permission or a crate's limited-time
 * duration. The GUI manager records which prompt each player has open. The four cases are checked
 * in that order, and only the first match is handled, with the message cancelled so it is not
 * broadcast. Typing iptal or cancel, or a valid entry, clears the pending state and reopens the
 * matching GUI on the main thread.
 */
package com.teltario.listener;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.util.ColorUtil;
import com.teltario.util.SoundUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final TeltaRio plugin;

    public ChatListener(TeltaRio plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this handler run before other listeners, so they receive the prompt
     * input already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Both crate ids are read before the reward generator checks; a null id means that prompt
        // is not pending.
        String permCrateId = plugin.getGuiManager().getCratePermissionEdit(player);
        String limitCrateId = plugin.getGuiManager().getCrateLimitedTimeEdit(player);

        // 1. Reward Name Edit (Reward Generator GUI)
        if (plugin.getGuiManager().isRewardGenNameEdit(player)) {
            event.setCancelled(true);
            String message = event.getMessage().trim();
            if (message.equalsIgnoreCase("iptal") || message.equalsIgnoreCase("cancel")) {
                plugin.getGuiManager().removeRewardGenNameEdit(player);
                player.sendMessage(plugin.getCrateManager().getMessage("action-cancelled"));
                // The chat event arrives off the main thread, so reopening an inventory is
                // scheduled onto the server thread with runTask.
                Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardGenGui(player));
                return;
            }
            
            plugin.getGuiManager().setRewardGenName(player, message);
            plugin.getGuiManager().removeRewardGenNameEdit(player);
            
            // Any language value other than tr, ignoring case, selects the English text; a missing
            // key defaults to tr.
            boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");
            player.sendMessage(ColorUtil.colorize(isTr ? "&aÖdül adı ayarlandı!" : "&aReward name set!"));
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardGenGui(player));
            return;
        }

        // 2. Reward Command Edit (Reward Generator GUI)
        if (plugin.getGuiManager().isRewardGenCommandEdit(player)) {
            event.setCancelled(true);
            String message = event.getMessage().trim();
            if (message.equalsIgnoreCase("iptal") || message.equalsIgnoreCase("cancel")) {
                plugin.getGuiManager().removeRewardGenCommandEdit(player);
                player.sendMessage(plugin.getCrateManager().getMessage("action-cancelled"));
                Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardGenGui(player));
                return;
            }
            
            if (!message.startsWith("/")) {
                // A missing leading slash is added, so "say hi" is stored as "/say hi".
                message = "/" + message;
            }
            plugin.getGuiManager().setRewardGenCommand(player, message);
            plugin.getGuiManager().removeRewardGenCommandEdit(player);
            
            boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");
            player.sendMessage(ColorUtil.colorize(isTr ? "&aÖdül komutu ayarlandı!" : "&aReward command set!"));
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openRewardGenGui(player));
            return;
        }

        // 3. Crate Permission Edit
        if (permCrateId != null) {
            event.setCancelled(true);
            String message = event.getMessage().trim();
            if (message.equalsIgnoreCase("iptal") || message.equalsIgnoreCase("cancel")) {
                plugin.getGuiManager().removeCratePermissionEdit(player);
                player.sendMessage(plugin.getCrateManager().getMessage("action-cancelled"));
                Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openCrateSettings(player, permCrateId));
                return;
            }

            Crate crate = plugin.getCrateManager().getCrate(permCrateId);
            if (crate != null) {
                // The trimmed message is stored as typed, with no format check. If the crate no
                // longer exists, nothing is saved, but the prompt still closes.
                crate.setRequiredPermission(message);
                plugin.getCrateManager().saveCrate(crate);
                player.sendMessage(plugin.getCrateManager().getMessage("permission-set").replace("%perm%", message));
            }
            plugin.getGuiManager().removeCratePermissionEdit(player);
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openCrateSettings(player, permCrateId));
            return;
        }

        // 4. Crate Limited Time Edit
        if (limitCrateId != null) {
            event.setCancelled(true);
            String message = event.getMessage().trim();
            if (message.equalsIgnoreCase("iptal") || message.equalsIgnoreCase("cancel")) {
                plugin.getGuiManager().removeCrateLimitedTimeEdit(player);
                player.sendMessage(plugin.getCrateManager().getMessage("action-cancelled"));
                Bukkit.getScheduler().runTask(plugin, () -> plugin.getGuiManager().openSpecialSettings(player, limitCrateId));
                return;
            }

            Crate crate = plugin.getCrateManager().getCrate(limitCrateId);
            if (crate != null) {
                try {
                    String timeStr = message.toLowerCase();
                    boolean isMinutes = false;
                    int amount = 0;

                    // Accepted forms are a number with m for minutes, or a number with h or a bare
                    // number for hours. The suffix is checked after lowercasing, so 20M also means
                    // minutes, and a space before the suffix is trimmed.
                    if (timeStr.endsWith("m")) {
                        isMinutes = true;
                        String numPart = timeStr.substring(0, timeStr.length() - 1).trim();
                        amount = Integer.parseInt(numPart);
                    } else if (timeStr.endsWith("h")) {
                        String numPart = timeStr.substring(0, timeStr.length() - 1).trim();
                        amount = Integer.parseInt(numPart);
                    } else {
                        amount = Integer.parseInt(timeStr);
                    }

                    if (amount > 0) {
                        crate.setLimitedTime(true);
                        // The long literals make the multiplication long, so large hour counts do
                        // not overflow int. 20m gives 1,200,000 ms and 3h gives 10,800,000 ms,
                        // added to the current time as the expiry.
                        long durationMillis = isMinutes ? (amount * 60000L) : (amount * 3600000L);
                        crate.setExpirationTime(System.currentTimeMillis() + durationMillis);
                        plugin.getCrateManager().saveCrate(crate);
                        
                        String successMsg;
                        if (plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr")) {
                            successMsg = isMinutes ? "&aKasa başarıyla &e" + amount + " &adakikalığına aktif edildi!" : "&aKasa başarıyla &e" + amount + " &asaatliğine aktif edildi!";
                        } else {
                            successMsg = isMinutes ? "&aCrate successfully activated for &e" + amount + " &aminutes!" : "&aCrate successfully activated for &e" + amount + " &ahours!";
                        }
                        player.sendMessage(ColorUtil.colorize(successMsg));
                        SoundUtil.playWin(player);
                        
                        plugin.getGuiManager().removeCrateLimitedTimeEdit(player);
                        
                        // Holograms are rebuilt on the main thread from the already saved crate
                        // before the settings GUI reopens.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            plugin.getHologramManager().recreateCrateHolograms(crate);
                            plugin.getGuiManager().openSpecialSettings(player, limitCrateId);
                        });
                    } else {
                        // Zero, negative and unparsable amounts leave the prompt pending, so the
                        // player's next message is tried again.
                        String errorMsg = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ?
                                "&cLütfen 0'dan büyük pozitif bir tam sayı girin." :
                                "&cPlease enter a positive integer greater than 0.";
                        player.sendMessage(ColorUtil.colorize(errorMsg));
                    }
                } catch (NumberFormatException e) {
                    String errorMsg = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ?
                            "&cGeçersiz süre formatı! Lütfen pozitif bir tam sayı girin (örn: 3, 3h veya 20m)." :
                            "&cInvalid duration format! Please enter a positive integer (e.g. 3, 3h or 20m).";
                    player.sendMessage(ColorUtil.colorize(errorMsg));
                }
            }
        }
    }
}
