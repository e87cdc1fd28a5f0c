// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

/** The meta of a firework rocket: effects and power. */
public final class StandinFireworkMeta extends StandinItemMeta implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    StandinFireworkMeta() {
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("Effect cannot be null");
        }
        effects.add(effect);
    }

    @Override
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power cannot be less than zero or greater than 255");
        }
        this.power = power;
    }

    @Override
    public StandinFireworkMeta clone() {
        StandinFireworkMeta copy = (StandinFireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        List<Map<String, Object>> list = new ArrayList<>();
        for (FireworkEffect e : effects) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", e.getType().name());
            m.put("flicker", e.hasFlicker());
            m.put("trail", e.hasTrail());
            // Effects are written as plain maps with colours as RGB ints; Bukkit's meta writes the
            // FireworkEffect and Color objects as serializable values.
            m.put("colors", rgb(e.getColors()));
            m.put("fade-colors", rgb(e.getFadeColors()));
            list.add(m);
        }
        if (!list.isEmpty()) {
            map.put("firework-effects", list);
        }
        // Power is written even when it is 0, while Bukkit's meta leaves the key out then.
        map.put("power", power);
        return map;
    }

    private static List<Integer> rgb(List<Color> colors) {
        List<Integer> list = new ArrayList<>();
        colors.forEach(c -> list.add(c.asRGB()));
        return list;
    }

    private static Color[] colors(Object list) {
        List<Color> out = new ArrayList<>();
        if (list instanceof List<?> l) {
            for (Object o : l) {
                int v = ((Number) o).intValue();
                out.add(Color.fromRGB(v >> 16 & 0xFF, v >> 8 & 0xFF, v & 0xFF));
            }
        }
        return out.toArray(new Color[0]);
    }

    public static StandinFireworkMeta deserialize(Map<String, Object> map) {
        StandinFireworkMeta meta = new StandinFireworkMeta();
        meta.load(map);
        if (map.get("firework-effects") instanceof List<?> list) {
            for (Object o : list) {
                Map<?, ?> m = (Map<?, ?>) o;
                meta.effects.add(FireworkEffect.builder().with(FireworkEffect.Type.valueOf(String.valueOf(m.get("type"))))
                        .flicker(Boolean.TRUE.equals(m.get("flicker"))).trail(Boolean.TRUE.equals(m.get("trail")))
                        .withColor(colors(m.get("colors"))).withFade(colors(m.get("fade-colors"))).build());
            }
        }
        if (map.get("power") instanceof Number n) {
            meta.power = n.intValue();
        }
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && effects.equals(((StandinFireworkMeta) o).effects) && power == ((StandinFireworkMeta) o).power;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + effects.hashCode() + power;
    }
}
