/*
 * Tracks dropped pouches and, on each call for a level, ages them, has them rattle once a second
 * and alerts nearby Araz entities, then removes them with a puff at the end of their lifetime.
 * add() registers a pouch at age zero and tick() does everything else; both are synchronized over
 * one shared map.
 */
package com.obbevio.araz;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

/** Keseler. Ses yayıp yakındaki Araz'ı çağırır, ömrü dolunca söner. */
final class Lures {

    /** Bir kesenin ömrü (~10 sn). */
    static final int LIFETIME = 200;

    private Lures() {
    }

    /**
     * Weak keys let an entity that nothing else references drop out by itself; values are ages in
     * ticks.
     */
    private static final Map<ItemEntity, Integer> ACTIVE = new WeakHashMap<>();

    /** Keseyi kaydeder. */
    static synchronized void add(ItemEntity pouch) {
        ACTIVE.put(pouch, 0);
    }

    /** Kesenin sesini (belirli aralıkta) yayar, yakındaki Araz duyar. */
    static synchronized void tick(ServerLevel level) {
        Iterator<Map.Entry<ItemEntity, Integer>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ItemEntity, Integer> e = it.next();
            ItemEntity pouch = e.getKey();
            // Pouches of other levels are skipped without ageing, so a pouch only ages when its
            // own level is ticked.
            if (pouch.level() != level) {
                continue;
            }
            if (!pouch.isAlive()) {
                it.remove();
                continue;
            }
            int age = e.getValue() + 1;
            e.setValue(age);
            // Checked before the sound, so at age 200 the pouch vanishes without a last rattle.
            if (age >= LIFETIME) {
                level.sendParticles(ParticleTypes.POOF, pouch.getX(), pouch.getY() + 0.2, pouch.getZ(),
                        6, 0.1, 0.1, 0.1, 0.02);
                pouch.discard();
                it.remove();
                continue;
            }
            // yere kondu / bir süre sonra – 1 saniyede bir yakın çevreye ses
            if (!pouch.onGround() && age <= 20) {
                continue;
            }
            // Together with the airborne check above, a pouch on the ground rattles at ages 20, 40
            // and so on up to 180, while one still in the air first rattles at 40; each rattle
            // alerts every Araz within 40 blocks of the pouch.
            if (age % 20 != 0) {
                continue;
            }
            Vec3 at = pouch.position();
            level.playSound(null, at.x, at.y, at.z, Araz.RATTLE_SOUND, SoundSource.PLAYERS,
                    1.3F, 0.85F + level.getRandom().nextFloat() * 0.3F);
            for (ArazEntity araz : level.getEntitiesOfClass(ArazEntity.class,
                    pouch.getBoundingBox().inflate(40.0D))) {
                araz.hear(at);
            }
        }
    }
}
