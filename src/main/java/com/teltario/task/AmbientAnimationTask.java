/*
 * Runnable that, on each run, draws two flame particles on opposite sides of every crate location
 * in a loaded chunk, circling and bobbing up and down. The angle in currentRad grows by π/16 per
 * run, so one lap takes 32 runs. Nothing is drawn while settings.particle-enabled is false.
 */
package com.teltario.task;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;

import org.bukkit.Location;
import org.bukkit.Particle;

public class AmbientAnimationTask implements Runnable {

    private final TeltaRio plugin;
    /**
     * Angle in radians shared by all crates so they animate in step; the wrap below keeps it
     * within (0, 2π].
     */
    private double currentRad = 0;

    public AmbientAnimationTask(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (!plugin.getConfig().getBoolean("settings.particle-enabled", true)) {
            return;
        }

        // Two flames rotating on opposite sides of the crate, bobbing up and down
        currentRad += Math.PI / 16;
        if (currentRad > Math.PI * 2) {
            currentRad -= Math.PI * 2;
        }

        double radius = 0.8;
        double offsetX = radius * Math.cos(currentRad);
        double offsetZ = radius * Math.sin(currentRad);
        // Adding π places the second flame directly opposite the first on the 0.8-block circle.
        double offsetX2 = radius * Math.cos(currentRad + Math.PI);
        double offsetZ2 = radius * Math.sin(currentRad + Math.PI);
        
        // Doubling the angle gives two up-and-down cycles per lap, within ±0.3 blocks.
        double offsetY = Math.sin(currentRad * 2) * 0.3;

        for (Crate crate : plugin.getCrateManager().getCrates().values()) {
            for (Location loc : crate.getLocations()) {
                if (loc.getWorld() == null) continue;
                
                // Skip crates in unloaded chunks
                if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    continue;
                }

                // Adding 0.5 on x and z centres the effect on the block, and 0.6 lifts it above
                // the block's base.
                Location center = loc.clone().add(0.5, 0.6 + offsetY, 0.5);
                
                try {
                    // With a count of 0 and zero offsets and speed, each call places one
                    // stationary flame at the given point.
                    loc.getWorld().spawnParticle(Particle.FLAME, center.clone().add(offsetX, 0, offsetZ), 0, 0, 0, 0, 0);
                    loc.getWorld().spawnParticle(Particle.FLAME, center.clone().add(offsetX2, 0, offsetZ2), 0, 0, 0, 0, 0);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
