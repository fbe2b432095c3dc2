// Stand-in for Minecraft 1.20.1 (stubs/): attribute suppliers per living entity type (vanilla, then those mods add).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().m_22265_());
        // The game's villager supplier also sets follow range to 48; this stub sets only movement
        // speed.
        SUPPLIERS.put(EntityType.VILLAGER, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22265_());
        SUPPLIERS.put(EntityType.CREEPER, Creeper.m_32318_().m_22265_());
    }

    private DefaultAttributes() {}

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
