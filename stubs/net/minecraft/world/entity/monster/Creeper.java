// Stand-in for Minecraft 1.20.1 (stubs/): the creeper mob (no swelling or explosion here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32318_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25);
    }
}
