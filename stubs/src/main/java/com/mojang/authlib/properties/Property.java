// Part of the server stand-in (stubs/): not the real authlib.
package com.mojang.authlib.properties;

public class Property {
    private final String value;

    public Property(String name, String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
