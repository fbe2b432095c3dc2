package net.tordevel.scp_core.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.hume.HumeField;
import net.tordevel.scp_core.hume.HumeManager;

/**
 * An arrow that flies normally and, once stuck in a block, emanates a
 * spherical hume field anchored at its position. The field's delta starts at
 * {@link #BASE_DELTA} and decays <em>linearly</em> toward 0 over
 * {@link #LIFETIME_TICKS}, after which the arrow discards itself. The field is
 * re-added every {@link #REFRESH_INTERVAL} ticks; each re-add first removes
 * this arrow's previous field, so only one is ever live.
 */
public class HumeFieldArrowEntity extends Arrow {
    /** Total lifespan after landing: 20 seconds. */
    public static final int LIFETIME_TICKS = 400;
    /** Ticks between field refreshes. */
    public static final int REFRESH_INTERVAL = 10;
    /** Radius of the field sphere. */
    public static final double FIELD_RADIUS = 32.0;
    /** Base delta at landing; decays linearly to 0 as the arrow expires. */
    public static final int BASE_DELTA = -300;

    private int landedAge = -1;
    /**
     * Stays null until landing, so an arrow removed mid-flight has no field to clean up.
     */
    private Object fieldSource; // source key of this arrow's field

    public HumeFieldArrowEntity(EntityType<? extends HumeFieldArrowEntity> type, Level level) {
        super(type, level);
    }

    public HumeFieldArrowEntity(EntityType<? extends HumeFieldArrowEntity> type, LivingEntity shooter, Level level) {
        super(type, level);
        m_5602_(shooter);
        // start just below the shooter's eye level, facing where they look
        m_7678_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || !f_36703_) return;

        if (landedAge < 0) {
            landedAge = 0;
            // The key is set once on landing and includes m_20148_. This keeps one arrow's
            // removals from touching another arrow's field.
            fieldSource = "hume_field_arrow:" + m_20148_();
            // On the landing tick the field is added here and again at the interval check below.
            // The second add first removes the first one, so only one field exists.
            refreshField();
        } else {
            landedAge++;
        }
        if (landedAge >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }
        if (landedAge % REFRESH_INTERVAL == 0) refreshField();
    }

    private void refreshField() {
        if (fieldSource == null) return;
        // The previous field is removed first, so a stronger earlier field never lingers beside
        // the weaker new one.
        HumeManager.removeFieldsBySource(fieldSource);
        // delta decays linearly with age
        double temporal = 1.0 - landedAge / (double) LIFETIME_TICKS;
        // Example: at age 200, delta is -300 × 0.5 = -150. At age 390, -7.5 rounds to -7.
        int delta = (int) Math.round(BASE_DELTA * temporal);
        // This check comes after the removal, so a zero delta leaves the arrow with no field at
        // all.
        if (delta == 0) return; // fully decayed: nothing to add this pass
        HumeManager.addField(HumeField.builder()
            .at(m_9236_(), m_20183_())
            .sphere(FIELD_RADIUS)
            .delta(delta)
            .fade(true)
            .source(fieldSource)
            .build());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // drop the field together with the arrow
        if (fieldSource != null) HumeManager.removeFieldsBySource(fieldSource);
        super.m_142687_(reason);
    }
}
