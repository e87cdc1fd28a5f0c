// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.Map;
import java.util.Objects;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/** The meta of a player head: an owner profile with textures. */
public final class StandinSkullMeta extends StandinItemMeta implements SkullMeta {
    private StandinProfile profile;

    StandinSkullMeta() {
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        if (profile != null && !(profile instanceof StandinProfile)) {
            throw new IllegalArgumentException("Not a profile of this server");
        }
        this.profile = profile == null ? null : ((StandinProfile) profile).clone();
    }

    @Override
    public StandinSkullMeta clone() {
        StandinSkullMeta copy = (StandinSkullMeta) super.clone();
        copy.profile = profile == null ? null : profile.clone();
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (profile != null) {
            map.put("skull-owner", profile);
        }
        return map;
    }

    public static StandinSkullMeta deserialize(Map<String, Object> map) {
        StandinSkullMeta meta = new StandinSkullMeta();
        meta.load(map);
        Object owner = map.get("skull-owner");
        if (owner instanceof StandinProfile p) {
            meta.profile = p;
        } else if (owner instanceof Map<?, ?> m) {
            @SuppressWarnings("unchecked")
            Map<String, Object> pm = (Map<String, Object>) m;
            meta.profile = StandinProfile.deserialize(pm);
        }
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(profile, ((StandinSkullMeta) o).profile);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(profile);
    }
}
