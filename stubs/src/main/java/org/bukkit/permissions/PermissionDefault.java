// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE: return true;
            case FALSE: return false;
            case OP: return op;
            default: return !op;
        }
    }

    /** By name, as plugin.yml writes it (true, false, op, not op / !op); null if unknown. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true": return TRUE;
            case "false": return FALSE;
            case "op": return OP;
            case "notop": case "!op": return NOT_OP;
            default: return null;
        }
    }
}
