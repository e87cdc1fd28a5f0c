// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

public final class Color {
    /**
     * Only four of Bukkit's named colours exist here, and getRed, getGreen and getBlue are
     * missing.
     */
    public static final Color WHITE = fromRGB(0xFF, 0xFF, 0xFF);
    public static final Color AQUA = fromRGB(0x00, 0xFF, 0xFF);
    public static final Color LIME = fromRGB(0x00, 0xFF, 0x00);
    public static final Color YELLOW = fromRGB(0xFF, 0xFF, 0x00);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) throws IllegalArgumentException {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour components must be 0-255");
        }
        return new Color(red, green, blue);
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB() ^ Color.class.hashCode();
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
