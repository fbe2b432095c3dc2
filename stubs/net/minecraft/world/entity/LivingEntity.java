// Stand-in for Minecraft 1.20.1 (stubs/): health, damage with invulnerability frames, death, effects, equipment, freezing.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float yHeadRot;
    private float yBodyRot;
    public int f_19802_;
    private float lastHurt;
    private boolean dead;
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type.m_20679_() + "x" + type.m_20678_() + " " + getClass().getSimpleName());
        this.attributes = supplier;
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_);
    }

    public AttributeSupplier getAttributes() { return attributes; }

    public float m_21233_() { return (float) attributes.m_22245_(Attributes.f_22276_); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0F, Math.min(m_21233_(), health)); }

    public boolean m_21224_() { return health <= 0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0F; }

    /** isPickable: a living entity can be aimed at while it is in the world. */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Forge's Minecraft, this stub posts no attack or hurt events and takes nothing off
        // for armour, so the full amount, minus the last hit inside the invulnerability window,
        // comes off health.
        if (m_9236_().f_46443_ || m_6673_(source) || m_213877_() || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_21153_(health - (amount - lastHurt));
        } else {
            f_19802_ = 20;
            m_21153_(health - amount);
        }
        lastHurt = amount;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die */
    public void m_6667_(DamageSource source) {
        // The death event is posted, but its result is ignored, so cancelling it does not stop the
        // death as it would in Forge.
        if (dead) return;
        dead = true;
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    public boolean m_7292_(MobEffectInstance effect) {
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_(), effect.m_19571_(), effect.m_19572_()));
            return true;
        }
        return old.m_19558_(effect);
    }

    /**
     * Always true here, whereas Minecraft refuses some effects, such as poison and regeneration on
     * undead mobs.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    @Override
    public float m_6080_() { return yHeadRot; }

    @Override
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }

    @Override
    public void m_5618_(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    protected float viewYRot() { return yHeadRot; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19802_ > 0) f_19802_--;
        activeEffects.values().removeIf(e -> !e.tickDown());
        if (!m_21224_()) {
            // Frost only drains here, by 2 per tick; nothing raises it, unlike standing in powder
            // snow in Minecraft.
            m_146917_(Math.max(0, m_146891_() - 2));
            if (tickCount % 40 == 0 && m_146890_() && m_142079_()) m_6469_(m_269291_().m_269109_(), 1F);
        } else if (!(this instanceof Player) && ++f_20919_ >= 20) {
            m_142687_(RemovalReason.KILLED);
        }
    }
}
