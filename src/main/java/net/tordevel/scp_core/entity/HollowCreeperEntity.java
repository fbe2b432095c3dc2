package net.tordevel.scp_core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.dispersal.DispersalEffect;
import net.tordevel.scp_core.dispersal.DispersalEffects;
import net.tordevel.scp_core.dispersal.DispersalEvent;
import net.tordevel.scp_core.dispersal.DispersalListener;

/**
 * A creeper with no goals that listens for holy water dispersal and takes
 * damage from each pulse in proportion to its strength.
 */
public class HollowCreeperEntity extends Creeper implements DispersalListener {
    /** Damage dealt by one full-strength holy water pulse; scales with pulse strength. */
    public static final float MAX_DAMAGE_PER_PULSE = 6.0f;

    public HollowCreeperEntity(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // deliberately empty: no goals at all
    }

    @Override
    public boolean listensFor(DispersalEffect effect) {
        // This is an identity check, so only the HOLY_WATER constant itself triggers damage.
        return effect == DispersalEffects.HOLY_WATER;
    }

    @Override
    public void onDispersed(DispersalEvent event) {
        // Dead creepers and client-side copies ignore pulses.
        if (!m_6084_() || m_9236_().f_46443_) return;
        // Example: a pulse of strength 0.5 deals 3.0 damage. A strength of zero or less deals
        // nothing.
        float damage = (float) (MAX_DAMAGE_PER_PULSE * event.strength());
        if (damage <= 0) return;
        m_6469_(m_269291_().m_269425_(), damage);
    }
}
