// Stand-in for Minecraft 1.20.1 (stubs/): turns a mob's head toward the point it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private int cooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt */
    public void m_24946_(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
        cooldown = 2;
    }

    public void m_8128_() {
        if (cooldown <= 0 || wanted == null) return;
        cooldown--;
        Vec3 eye = mob.m_146892_();
        double dx = wanted.f_82479_ - eye.f_82479_, dy = wanted.f_82480_ - eye.f_82480_, dz = wanted.f_82481_ - eye.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 1e-6 && Math.abs(dy) < 1e-6) return;
        // The head snaps straight to the target here, while Minecraft turns it only a limited
        // number of degrees per tick.
        mob.m_5616_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90F);
        mob.m_146926_((float) (-(Math.atan2(dy, horiz) * 180.0 / Math.PI)));
    }
}
