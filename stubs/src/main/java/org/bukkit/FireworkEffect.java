// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FireworkEffect {
    /**
     * Only two shapes exist in this stub; Bukkit's FireworkEffect.Type also has BALL_LARGE, BURST
     * and CREEPER.
     */
    public enum Type {
        BALL, STAR
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FireworkEffect)) {
            return false;
        }
        FireworkEffect o = (FireworkEffect) obj;
        return flicker == o.flicker && trail == o.trail && type == o.type && colors.equals(o.colors) && fadeColors.equals(o.fadeColors);
    }

    @Override
    public int hashCode() {
        return List.of(flicker, trail, type, colors, fadeColors).hashCode();
    }

    @Override
    public String toString() {
        return "FireworkEffect{" + type + ", colors=" + colors + ", fade=" + fadeColors + ", flicker=" + flicker + ", trail=" + trail + "}";
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) throws IllegalArgumentException {
            if (type == null) {
                throw new IllegalArgumentException("Cannot have null type");
            }
            this.type = type;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        /**
         * Null colors are added here without a check, while Bukkit's builder throws
         * IllegalArgumentException for a null array or a null element.
         */
        public Builder withColor(Color... colors) throws IllegalArgumentException {
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder withFade(Color... colors) throws IllegalArgumentException {
            this.fadeColors.addAll(Arrays.asList(colors));
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }
}
