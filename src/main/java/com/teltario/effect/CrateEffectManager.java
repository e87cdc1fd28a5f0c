/*
 * Draws particle effects around crate blocks: a repeating ambient loop for each crate's display
 * effect, and one-shot win effects played at a given location. startDisplayEffectsTask owns a
 * single scheduler task and keeps its id, so a second start cancels the first. The loop reads
 * crates from the plugin's crate manager and skips locations with no world or no player within 32
 * blocks. It passes a running counter to the per-effect methods, which turn it into angles and
 * heights. Every particle type is resolved by name through getSafeParticle, and spawnParticle
 * catches spawn failures, logging them only in debug mode.
 */
package com.teltario.effect;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class CrateEffectManager {

    private final TeltaRio plugin;
    /**
     * Holds -1 while no display task has been started; otherwise it holds the scheduler id used
     * for cancelling.
     */
    private int displayTaskId = -1;
    private boolean debugMode = false;

    public CrateEffectManager(TeltaRio plugin) {
        this.plugin = plugin;
    }

    /** Starts the ambient display particle loop for crates with non-NONE effects. */
    public void startDisplayEffectsTask() {
        if (displayTaskId != -1) {
            Bukkit.getScheduler().cancelTask(displayTaskId);
        }

        // Debug mode is read only here, so the win effects and helpers pick up a changed
        // settings.debug only after the display task is started again.
        debugMode = plugin.getConfig().getBoolean("settings.debug", false);

        displayTaskId = new BukkitRunnable() {
            // Counter local to this runnable. It is incremented before use, so the first drawing
            // run passes 1 to the effects. The timer runs every 2 server ticks, so 100 runs are
            // about 10 seconds.
            double tick = 0;

            @Override
            public void run() {
                // Checked on every run, so turning particles off in config stops drawing at once.
                // The counter does not advance while particles are off.
                if (!plugin.getConfig().getBoolean("settings.particle-enabled", true)) return;
                tick += 1.0;
                
                // Refresh worlds every 100 runs (10 seconds) to resolve worlds loaded later
                if (tick % 100 == 0) {
                    plugin.getCrateManager().refreshWorlds();
                }

                for (Crate crate : plugin.getCrateManager().getCrates().values()) {
                    if (crate.getDisplayEffect() == CrateDisplayEffect.NONE) continue;

                    for (Location loc : crate.getLocations()) {
                        if (loc.getWorld() == null) continue;

                        // Performance optimization: check if any player is within 32 blocks of this crate location
                        boolean hasNearbyPlayer = false;
                        for (Player p : loc.getWorld().getPlayers()) {
                            // Players come from the crate's own world, so distanceSquared always
                            // compares locations in the same world. Comparing squared distances
                            // avoids a square root on every check.
                            if (p.getLocation().distanceSquared(loc) < 1024) { // 32 * 32 = 1024
                                hasNearbyPlayer = true;
                                break;
                            }
                        }
                        if (!hasNearbyPlayer) continue;

                        // Moves from the block's corner to its center, which every effect method
                        // uses as its origin.
                        Location center = loc.clone().add(0.5, 0.5, 0.5);

                        switch (crate.getDisplayEffect()) {
                            case HALO:
                                playHaloEffect(center, tick);
                                break;
                            case MAGIC_SWIRL:
                                playMagicSwirlEffect(center, tick);
                                break;
                            case FLAME_PULSE:
                                playFlamePulseEffect(center, tick);
                                break;
                            case SPARKLE:
                                playSparkleEffect(center, tick);
                                break;
                            case VOID_SPIRAL:
                                playVoidSpiralEffect(center, tick);
                                break;
                            case AURORA:
                                playAuroraEffect(center, tick);
                                break;
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L).getTaskId();

        if (debugMode) {
            plugin.getLogger().info("[TeltaRio Debug] Ambient display effect task has started successfully.");
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private void spawnParticle(Location loc, Particle particle, int count,
                               double offsetX, double offsetY, double offsetZ, double extra) {
        // Skips a location without a world or an unresolved particle. Exceptions thrown while
        // spawning are swallowed, so one bad particle never stops the display loop.
        if (loc.getWorld() == null || particle == null) return;
        try {
            loc.getWorld().spawnParticle(particle, loc, count, offsetX, offsetY, offsetZ, extra);
        } catch (Exception e) {
            if (debugMode) {
                plugin.getLogger().log(Level.WARNING, "[TeltaRio Debug] Failed to spawn particle " + particle.name() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns the first name that Particle.valueOf accepts, trying the names in the order given.
     * Alternative constant names let whichever one the running server's Particle enum defines be
     * used, and FLAME is returned when none match.
     */
    private Particle getSafeParticle(String... names) {
        for (String name : names) {
            try {
                return Particle.valueOf(name);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (debugMode) {
            plugin.getLogger().warning("[TeltaRio Debug] Could not resolve any requested particle from: " + String.join(", ", names) + ". Falling back to FLAME.");
        }
        return Particle.FLAME; // Ultimate safe fallback
    }

    // -----------------------------------------------------------------------
    // Ambient Display Effects (run every 2 ticks)
    // -----------------------------------------------------------------------

    /** Halo: a single END_ROD particle circling above the crate. */
    private void playHaloEffect(Location center, double tick) {
        // Advances 0.15 radians per run, so one full circle of radius 0.6 takes about 42 runs (2π
        // / 0.15 ≈ 41.9), roughly 84 ticks.
        double angle = (tick * 0.15) % (2 * Math.PI);
        double x = Math.cos(angle) * 0.6;
        double z = Math.sin(angle) * 0.6;
        Location particleLoc = center.clone().add(x, 0.8, z);
        Particle p = getSafeParticle("END_ROD");
        spawnParticle(particleLoc, p, 1, 0, 0, 0, 0.01);

        // Logs only on every 50th run of the display loop, which keeps debug output sparse.
        if (debugMode && tick % 50 == 0) {
            plugin.getLogger().info("[TeltaRio Debug] Spawning HALO particle at " + particleLoc.toString());
        }
    }

    /** Magic Swirl: two spiral streams of witch particles orbiting on opposite sides. */
    private void playMagicSwirlEffect(Location center, double tick) {
        double angle1 = (tick * 0.15) % (2 * Math.PI);
        // Adding π puts the second stream on the opposite side of the circle. yOffset swings
        // between -0.1 and 0.7, and the second stream uses 0.6 minus that value, so one rises
        // while the other falls and their heights always sum to 0.6.
        double angle2 = ((tick * 0.15) + Math.PI) % (2 * Math.PI);
        double yOffset = 0.3 + Math.sin(tick * 0.1) * 0.4;

        Location p1 = center.clone().add(Math.cos(angle1) * 0.75, yOffset, Math.sin(angle1) * 0.75);
        Location p2 = center.clone().add(Math.cos(angle2) * 0.75, -yOffset + 0.6, Math.sin(angle2) * 0.75);

        Particle p = getSafeParticle("WITCH", "SPELL_WITCH");
        spawnParticle(p1, p, 1, 0, 0, 0, 0);
        spawnParticle(p2, p, 1, 0, 0, 0, 0);

        if (debugMode && tick % 50 == 0) {
            plugin.getLogger().info("[TeltaRio Debug] Spawning MAGIC_SWIRL particle at " + p1.toString());
        }
    }

    /** Flame Pulse: Periodic bursts of flame particles arranged in a radial circle. */
    private void playFlamePulseEffect(Location center, double tick) {
        // Bursts only on every 6th run, which is every 12 server ticks. The ring radius breathes
        // between 0.4 and 0.9 (0.65 ± 0.25).
        if (tick % 6 == 0) {
            double radius = 0.65 + Math.sin(tick * 0.1) * 0.25;
            Particle p = getSafeParticle("FLAME");
            // Draw an 8-point radial burst ring
            for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 4) {
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                spawnParticle(center.clone().add(x, 0.55, z), p, 1, 0, 0.02, 0, 0);
            }
            // Nested inside the every-6th-run check, so this logs on every 30th run.
            if (debugMode && tick % 30 == 0) {
                plugin.getLogger().info("[TeltaRio Debug] Spawning FLAME_PULSE particle wave at " + center.toString());
            }
        }
    }

    /** Sparkle: Random sparkly fireworks dots popping around the crate. */
    private void playSparkleEffect(Location center, double tick) {
        // Fires on every other run. Each dot lands within ±0.7 of the center on x and z, and from
        // 0 up to 1.2 above it.
        if (tick % 2 == 0) {
            double x = (Math.random() - 0.5) * 1.4;
            double y = Math.random() * 1.2;
            double z = (Math.random() - 0.5) * 1.4;
            Particle p = getSafeParticle("FIREWORK", "FIREWORKS_SPARK");
            spawnParticle(center.clone().add(x, y, z), p, 1, 0, 0, 0, 0);
            // Because 50 is even, every 50th run also passes the outer even check, so this logs
            // every 50th run.
            if (debugMode && tick % 50 == 0) {
                plugin.getLogger().info("[TeltaRio Debug] Spawning SPARKLE particle at " + center.toString());
            }
        }
    }

    // -----------------------------------------------------------------------
    // Win Effects
    // -----------------------------------------------------------------------

    /**
     * Plays the configured win effect at the given location.
     */
    public void playWinEffect(Location location, CrateEffectType type) {
        // Win effects obey the same particle-enabled setting as the ambient loop, and that
        // includes the firework.
        if (!plugin.getConfig().getBoolean("settings.particle-enabled", true)) return;
        if (type == CrateEffectType.NONE) return;
        // Every win effect is centered one block above the given location.
        Location center = location.clone().add(0, 1, 0);

        if (debugMode) {
            plugin.getLogger().info("[TeltaRio Debug] Playing WIN EFFECT: " + type.name());
        }

        switch (type) {
            case FIREWORK:
                playFireworkEffect(center);
                break;
            case SPIRAL:
                playSpiralEffect(center);
                break;
            case FLAME_RING:
                playFlameRingEffect(center);
                break;
            case ENCHANT:
                playEnchantEffect(center);
                break;
        }
    }

    private void playFireworkEffect(Location center) {
        try {
            // The firework spawns 1.5 blocks above the given location. A missing world makes this
            // call throw, and the catch below absorbs it.
            Firework firework = center.getWorld().spawn(center.clone().add(0, 0.5, 0), Firework.class);
            
            // Tag the firework so its damage can be ignored
            firework.setMetadata("teltario_no_damage", new FixedMetadataValue(plugin, true));

            FireworkMeta meta = firework.getFireworkMeta();

            // Star-shaped firework colors
            meta.addEffect(FireworkEffect.builder()
                .withColor(Color.AQUA, Color.LIME, Color.YELLOW)
                .withFade(Color.WHITE)
                .with(FireworkEffect.Type.STAR)
                .trail(true)
                .flicker(true)
                .build());

            meta.setPower(0); // Lowest flight power; detonated shortly after spawning
            firework.setFireworkMeta(meta);

            new BukkitRunnable() {
                @Override
                public void run() {
                    // Skips a firework that has already exploded or been removed during the 2-tick
                    // wait.
                    if (!firework.isDead()) {
                        firework.detonate();
                    }
                }
            }.runTaskLater(plugin, 2L);
        } catch (Exception e) {
            if (debugMode) {
                plugin.getLogger().warning("[TeltaRio Debug] Win Effect Firework Failed: " + e.getMessage());
            }
        }
    }

    /** Smooth upwards particle spiral helix */
    private void playSpiralEffect(Location center) {
        // The particle is resolved once, before the runnable starts, and every frame reuses it.
        // The helix lasts 40 ticks. Each tick it turns π/4, which is 8 steps per turn and 5 turns
        // in all, and it rises 0.05 per tick, so the last point sits 1.95 blocks up at radius 1.2.
        Particle p = getSafeParticle("SPELL_MOB", "MOB_SPELL");
        new BukkitRunnable() {
            double angle = 0;
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= 40) {
                    cancel();
                    return;
                }
                double x = Math.cos(angle) * 1.2;
                double z = Math.sin(angle) * 1.2;
                double y = ticks * 0.05;
                Location particleLoc = center.clone().add(x, y, z);
                spawnParticle(particleLoc, p, 1, 0, 0, 0, 1.0);
                angle += Math.PI / 4; // ~45 degrees per tick
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Runs 30 times at 2-tick intervals, so the ring lasts 60 ticks. Its radius grows by 0.03 per
     * run, from 1.0 to 1.87 on the last run.
     */
    private void playFlameRingEffect(Location center) {
        Particle p = getSafeParticle("FLAME");
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= 30) {
                    cancel();
                    return;
                }
                for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 8) {
                    double radius = 1.0 + ticks * 0.03;
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    Location particleLoc = center.clone().add(x, 0.1, z);
                    spawnParticle(particleLoc, p, 1, 0, 0.05, 0, 0.01);
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Runs 40 times at 2-tick intervals, 80 ticks in all. Each run scatters 5 particles within ±1
     * of the center on x and z, and up to 2 above it.
     */
    private void playEnchantEffect(Location center) {
        Particle p = getSafeParticle("ENCHANTMENT_TABLE", "ENCHANT");
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (ticks >= 40) {
                    cancel();
                    return;
                }
                for (int i = 0; i < 5; i++) {
                    double x = (Math.random() - 0.5) * 2.0;
                    double y = Math.random() * 2.0;
                    double z = (Math.random() - 0.5) * 2.0;
                    Location particleLoc = center.clone().add(x, y, z);
                    spawnParticle(particleLoc, p, 1, 0, 0, 0, 0.5);
                }
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Void Spiral: Three spirals of PORTAL particles
     * that rise up the crate, simulating a black hole vortex.
     */
    private void playVoidSpiralEffect(Location center, double tick) {
        // Each call draws 3 arms with 2 particles each, so 6 particles, and the arms are spaced
        // 120 degrees apart.
        Particle portal = getSafeParticle("PORTAL");

        // 3 spiral arms, evenly spaced
        for (int arm = 0; arm < 3; arm++) {
            double armPhase = (Math.PI * 2.0 / 3.0) * arm;
            for (int i = 0; i < 2; i++) {
                // The modulo wraps each particle's height back to -1 after it climbs to 3, and the
                // second particle starts 1.7 further up. Example: at tick 10, the first value is
                // 0.9 % 4 = 0.9, so yOffset is -0.1. Its height from the bottom is 0.9, which
                // gives a radius of 0.942.
                double yOffset = -1.0 + ((tick * 0.09) + i * 1.7) % 4.0;
                // Adding yOffset times 1.8 twists higher points further around the axis, which
                // turns each rising stream into a spiral.
                double angle = tick * 0.18 + yOffset * 1.8 + armPhase;
                double heightFromBottom = yOffset + 1.0; // 0..4
                // The radius widens with height, from 0.6 at the bottom to 2.12 at the top (0.6 +
                // 4 × 0.38).
                double radius = 0.6 + heightFromBottom * 0.38;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                Location pLoc = center.clone().add(x, yOffset, z);
                spawnParticle(pLoc, portal, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Aurora: Two dancing END_ROD beams sweeping in sinusoidal arcs,
     * surrounding the crate like the northern lights.
     */
    private void playAuroraEffect(Location center, double tick) {
        Particle glow = getSafeParticle("END_ROD");
        Particle shimmer = getSafeParticle("ENCHANTMENT_TABLE", "ENCHANT");

        double radius = 0.60;
        double speed = 0.060;
        double waveFreq = 0.085;

        // Two aurora streaks on opposite sides in sine-wave arcs
        for (int arm = 0; arm < 2; arm++) {
            // Adding arm × π keeps the two beams opposite each other. At 0.06 radians per run, one
            // full turn takes about 105 runs.
            double angle = tick * speed + arm * Math.PI;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            // The height swings between 0 and 0.84 above the center. Both beams share the same π
            // offset, so when one beam is high the other is low.
            double y = 0.42 + 0.420 * Math.sin(tick * waveFreq + arm * Math.PI);
            spawnParticle(center.clone().add(x, y, z), glow, 1, 0, 0, 0, 0);
        }

        // Occasional shimmer particles scattered around the base
        if ((int) tick % 100 == 0) {
            for (int i = 0; i < 3; i++) {
                double rAngle = Math.random() * Math.PI * 2;
                double rDist = 0.20 + Math.random() * 0.45;
                double rx = Math.cos(rAngle) * rDist;
                double rz = Math.sin(rAngle) * rDist;
                // The offsets point outward from the center in proportion to the particle's
                // position, and they are passed with an extra value of 1.2.
                spawnParticle(center.clone().add(rx, 0.10, rz), shimmer, 1, (float)(rx * 0.5), 0.6f, (float)(rz * 0.5), 1.2);
            }
        }
    }
}
