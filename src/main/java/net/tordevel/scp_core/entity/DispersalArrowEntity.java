package net.tordevel.scp_core.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.dispersal.DispersalEffect;
import net.tordevel.scp_core.dispersal.DispersalEffects;
import net.tordevel.scp_core.dispersal.DispersalManager;
import net.tordevel.scp_core.dispersal.Occlusion;

/**
 * An arrow that carries a dispersal effect. It flies as a normal arrow; once
 * it is stuck in a block it disperses its effect every
 * {@link #PULSE_INTERVAL} ticks, with a radius that decays <em>linearly</em>
 * from {@link #BASE_RADIUS} toward zero over {@link #LIFETIME_TICKS}, after
 * which it discards itself.
 */
public class DispersalArrowEntity extends Arrow {
    /** Total life after landing, in ticks. */
    public static final int LIFETIME_TICKS = 400;
    public static final int PULSE_INTERVAL = 4;
    public static final double BASE_RADIUS = 6.0;

    private DispersalEffect effect = DispersalEffects.HOLY_WATER;
    private Occlusion occlusion = Occlusion.NONE;
    /**
     * A value of -1 means the arrow has not landed yet.
     */
    private int landedAge = -1;

    public DispersalArrowEntity(EntityType<? extends DispersalArrowEntity> type, Level level) {
        super(type, level);
    }

    public DispersalArrowEntity(EntityType<? extends DispersalArrowEntity> type, LivingEntity shooter, Level level) {
        super(type, level);
        m_5602_(shooter);
        // start just below the shooter's eye level, facing where they look
        m_7678_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
    }

    public DispersalArrowEntity setEffect(DispersalEffect effect) {
        // A null effect falls back to holy water rather than being stored.
        this.effect = effect == null ? DispersalEffects.HOLY_WATER : effect;
        return this;
    }

    public DispersalEffect getEffect() {
        return effect;
    }

    public DispersalArrowEntity setOcclusion(Occlusion occlusion) {
        this.occlusion = occlusion == null ? Occlusion.NONE : occlusion;
        return this;
    }

    public Occlusion getOcclusion() {
        return occlusion;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Nothing below runs on the client or while f_36703_ is false. landedAge stays -1 until
        // then.
        if (m_9236_().f_46443_ || !f_36703_) return;

        if (landedAge < 0) {
            // The first landed tick is age 0, which is a pulse tick, so the arrow disperses as
            // soon as it lands.
            landedAge = 0;
        } else {
            landedAge++;
        }
        // The last age that is processed is 399. At age 400 the arrow discards itself.
        if (landedAge >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }
        if (landedAge % PULSE_INTERVAL == 0 && m_9236_() instanceof ServerLevel serverLevel) {
            // Example: at age 200, temporal is 0.5 and the radius is 3.0. The last pulse is at age
            // 380, with radius 0.3. From age 384 the radius is 0.24 or less, so every later pulse
            // is skipped.
            double temporal = 1.0 - landedAge / (double) LIFETIME_TICKS;
            double radius = BASE_RADIUS * temporal;
            if (radius < 0.25) return; // decayed: skip the pulse
            // only the radius decays over time
            DispersalManager.disperse(effect, serverLevel, m_20182_(), radius, true, this, occlusion);
        }
    }
}
