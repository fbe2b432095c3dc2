// Stand-in for Minecraft 1.20.1 (stubs/): a player: profile, game-mode checks, open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        this.eyeHeight = 1.62F;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.1);
    }

    public GameProfile m_36316_() { return profile; }

    /** isCreative */
    public abstract boolean m_7500_();

    @Override
    public abstract boolean m_5833_();

    @Override
    public boolean m_6673_(DamageSource source) {
        // Creative or spectator players take no damage from any source here, while Minecraft lets
        // sources that bypass invulnerability through.
        return m_7500_() || m_5833_();
    }

    @Override
    public boolean m_142079_() {
        return !m_5833_();
    }

    @Override
    public boolean m_6087_() {
        return !m_5833_();
    }
}
