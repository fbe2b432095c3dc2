// Stand-in for Minecraft 1.20.1 (stubs/): an arrow flying by its velocity and gravity, sticking in the first solid block it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    private BlockPos stuckIn;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            if (!m_9236_().m_8055_(stuckIn).m_60795_()) return;
            f_36703_ = false;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        // Only blocks are traced, so unlike Minecraft the arrow never hits or damages an entity in
        // its path.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 at = hit.m_82450_();
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            m_20256_(Vec3.f_82478_);
            stuckIn = hit.m_82425_();
            f_36703_ = true;
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0, -0.05, 0));
        if (to.f_82480_ < m_9236_().m_141937_() - 64) m_146870_();
    }

    public boolean isInGround() {
        return f_36703_;
    }
}
