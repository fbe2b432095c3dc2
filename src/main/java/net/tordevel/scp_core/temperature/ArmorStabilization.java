/*
 * Keeps a concurrent map from item to a non-negative stabilization percent, and uses it to pull an
 * entity's body temperature toward the ideal value. computeTotalPercent adds up the percents of
 * the items in the four armour slots and clamps the sum to 0..100. apply then keeps only the
 * remaining fraction of the body's distance from Temperature.IDEAL_BODY_TEMP. registerDefaults
 * gives four items 25 each, so wearing all four reaches 100.
 */
package net.tordevel.scp_core.temperature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Per-item temperature stabilization for worn armour.
 *
 * <p>Each item contributes a non-negative stabilize percent. The total across worn armour is clamped
 * to 0..100 and applied as {@code 20 + (body - 20) * (1 - total/100)}.
 */
public final class ArmorStabilization {

    private static final ConcurrentMap<Item, Integer> REGISTRY = new ConcurrentHashMap<>();

    private ArmorStabilization() {}

    public static void register(Item item, int percent) {
        if (item == null) return;
        // A negative percent is stored as 0, so no item can push the temperature away from ideal.
        // Registering the same item again replaces its value.
        REGISTRY.put(item, Math.max(0, percent));
    }

    public static void unregister(Item item) {
        if (item == null) return;
        REGISTRY.remove(item);
    }

    public static int get(Item item) {
        if (item == null) return 0;
        Integer v = REGISTRY.get(item);
        // An item with no entry adds 0, so slots holding unregistered items change nothing.
        return v == null ? 0 : v;
    }

    public static int computeTotalPercent(LivingEntity entity) {
        if (entity == null) return 0;
        int sum = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            sum += get(entity.m_6844_(slot).m_41720_());
        }
        // Four pieces at 30 each sum to 120, which is stored as 100.
        return Math.max(0, Math.min(100, sum));
    }

    public static int apply(int bodyTemp, int totalPercent) {
        // 0 returns the input unchanged. 100 or more returns the ideal exactly, without going
        // through float rounding.
        if (totalPercent <= 0) return bodyTemp;
        if (totalPercent >= 100) return Temperature.IDEAL_BODY_TEMP;
        // At 25 percent, retain is 0.75, so a body 8 above ideal ends up 6 above it, and a body 8
        // below ends up 6 below.
        float retain = 1.0f - (totalPercent / 100f);
        return Math.round(Temperature.IDEAL_BODY_TEMP + (bodyTemp - Temperature.IDEAL_BODY_TEMP) * retain);
    }

    public static void registerDefaults() {
        register(Items.f_42480_, 25);
        register(Items.f_42481_, 25);
        register(Items.f_42482_, 25);
        register(Items.f_42483_, 25);
    }

    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
}
