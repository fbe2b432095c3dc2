// Stand-in for Minecraft 1.20.1 (stubs/): a mob with goals, look control and the no-AI flag.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final LookControl lookControl;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        // Goals are registered on both sides here; Minecraft registers them only when the level is
        // not client-side.
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_);
    }

    /** registerGoals */
    protected void m_8099_() {}

    public LookControl m_21563_() { return lookControl; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public void m_21530_() { this.persistenceRequired = true; }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && !noAi && !m_21224_()) lookControl.m_8128_();
    }
}
