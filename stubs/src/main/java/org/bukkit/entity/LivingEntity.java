// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.entity;

public interface LivingEntity extends Damageable {
}
