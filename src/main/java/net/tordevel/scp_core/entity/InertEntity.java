package net.tordevel.scp_core.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base for persistent, visibly inert entities:
 *
 * <ul>
 *   <li>no AI, and never despawns;</li>
 *   <li>ignores all incoming damage and is invulnerable to every source;</li>
 *   <li>cannot be given mob effects;</li>
 *   <li>cannot be pushed or knocked back;</li>
 *   <li>consumes interactions without doing anything.</li>
 * </ul>
 */
public abstract class InertEntity extends Mob {

    protected InertEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // no AI
        this.m_21557_(true);
        // never despawn
        this.m_21530_();
    }

    /** Max health 1, no movement speed, full knockback resistance. */
    public static AttributeSupplier.Builder createInertAttributes() {
        // Health never drops through m_6469_, so a maximum health of 1 is enough. Knockback
        // resistance adds to the empty push overrides below.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22278_, 1.0);
    }

    /** Ignore all incoming damage. */
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Returning false reports that no damage was taken, so no hurt handling follows.
        return false;
    }

    /** Invulnerable to every damage source. */
    @Override
    public boolean m_6673_(DamageSource source) {
        // Together with m_6469_, this covers sources that check invulnerability rather than going
        // through m_6469_.
        return true;
    }

    /** Mob effects cannot be applied. */
    @Override
    public boolean m_7301_(MobEffectInstance eff) {
        // Returning false refuses every effect instance, whatever its type or source.
        return false;
    }

    /** Not pushed by other entities. */
    @Override
    public boolean m_6094_() {
        return false;
    }

    /** Not pushed by fluids. */
    @Override
    public boolean m_6063_() {
        return false;
    }

    /** Does not push, or get pushed by, the colliding entity. */
    @Override
    public void m_7334_(Entity target) {
    }

    /** No knockback or other pushes. */
    @Override
    public void m_5997_(double x, double y, double z) {
    }

    /** Clicking it does nothing, but the interaction is consumed. */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Returning SUCCESS rather than PASS consumes the click, so it is not passed on to other
        // handling such as item use.
        return InteractionResult.SUCCESS;
    }

    /** Same as {@link #m_6071_}. */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hit, InteractionHand hand) {
        return InteractionResult.SUCCESS;
    }

}
