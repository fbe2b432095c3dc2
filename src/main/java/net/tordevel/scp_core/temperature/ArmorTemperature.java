/*
 * Keeps a concurrent map from item to a signed body temperature delta. computeBodyDelta adds up
 * the deltas of whatever sits in the four armour slots. registerDefaults seeds four warming items
 * at +5, four cooling items at -7 and one item at -10.
 */
package net.tordevel.scp_core.temperature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Per-item body temperature delta for items worn in the armour slots. The deltas of all
 * worn pieces are summed.
 */
public final class ArmorTemperature {

    private static final ConcurrentMap<Item, Integer> REGISTRY = new ConcurrentHashMap<>();

    private ArmorTemperature() {}

    public static void register(Item item, int delta) {
        if (item == null) return;
        // Unlike stabilization, the delta may be negative and is stored unclamped.
        REGISTRY.put(item, delta);
    }

    public static void unregister(Item item) {
        if (item == null) return;
        REGISTRY.remove(item);
    }

    public static int get(Item item) {
        if (item == null) return 0;
        Integer v = REGISTRY.get(item);
        return v == null ? 0 : v;
    }

    public static int computeBodyDelta(LivingEntity entity) {
        if (entity == null) return 0;
        int sum = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            sum += get(entity.m_6844_(slot).m_41720_());
        }
        // The sum is not clamped: four +5 pieces give +20 and four -7 pieces give -28, so range
        // checks are left to the caller.
        return sum;
    }

    public static void registerDefaults() {
        register(Items.f_42407_, 5);
        register(Items.f_42408_, 5);
        register(Items.f_42462_, 5);
        register(Items.f_42463_, 5);

        register(Items.f_42476_, -7);
        register(Items.f_42477_, -7);
        register(Items.f_42478_, -7);
        register(Items.f_42479_, -7);

        register(Items.f_42354_, -10);
    }

    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
}
