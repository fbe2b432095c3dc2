// Stand-in for Minecraft 1.20.1 (stubs/): a projectile with an owner, shot along a direction.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerId;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    /** shoot: sets the velocity along (x, y, z) at the given speed (the stand-in adds no spread). */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity));
    }

    /** shootFromRotation: shoots along the shooter's pitch/yaw, adding the shooter's own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        Vec3 dir = Vec3.m_82498_(xRot + zRot, yRot);
        m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, velocity, inaccuracy);
        Vec3 own = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(own.f_82479_, 0, own.f_82481_));
    }
}
