// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/** A player profile with its textures (only the skin URL). */
public final class StandinProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private final Textures textures = new Textures();

    StandinProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and UUID cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        this.textures.skin = textures == null ? null : textures.getSkin();
    }

    @Override
    public StandinProfile clone() {
        StandinProfile copy = new StandinProfile(uniqueId, name);
        copy.textures.skin = textures.skin;
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (uniqueId != null) {
            map.put("uniqueId", uniqueId.toString());
        }
        if (name != null) {
            map.put("name", name);
        }
        if (textures.skin != null) {
            map.put("skin", textures.skin.toString());
        }
        return map;
    }

    public static StandinProfile deserialize(Map<String, Object> map) {
        Object id = map.get("uniqueId");
        StandinProfile p = new StandinProfile(id == null ? null : UUID.fromString(id.toString()), (String) map.get("name"));
        if (map.get("skin") != null) {
            try {
                p.textures.skin = new URL(map.get("skin").toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return p;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinProfile p && Objects.equals(uniqueId, p.uniqueId) && Objects.equals(name, p.name)
                && Objects.equals(String.valueOf(textures.skin), String.valueOf(p.textures.skin));
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, String.valueOf(textures.skin));
    }

    @Override
    public String toString() {
        return "StandinProfile" + serialize();
    }

    private static final class Textures implements PlayerTextures {
        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            // Any URL is accepted. Bukkit's textures reject a skin URL that is not on the game's
            // texture host.
            skin = skinUrl;
        }
    }
}
