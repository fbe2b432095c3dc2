// Stand-in for Minecraft 1.20.1 (stubs/): finds the nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** getEntityHitResult */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            // The box is used as it is, without widening it by the entity's pick radius as
            // Minecraft does.
            AABB box = e.m_20191_();
            Optional<Vec3> p = box.m_82390_(from) ? Optional.of(from) : box.m_82371_(from, to);
            if (p.isEmpty()) continue;
            double d = from.m_82557_(p.get());
            if (d < best || (best == 0 && d == 0)) {
                best = d;
                hit = e;
                at = p.get();
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
