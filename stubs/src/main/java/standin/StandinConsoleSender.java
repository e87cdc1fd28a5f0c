// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/** The console: may do everything; its messages print as "[console] text". */
final class StandinConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;

    StandinConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                server.print("[console] " + ChatColor.stripColor(line));
            }
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
