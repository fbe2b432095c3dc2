package net.tordevel.scp_core.armor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Master registry for item-based protection. Other systems query this
 * to know "how much protection does this entity have against <kind>?".
 *
 * <h2>Three layers of value resolution</h2>
 * In order of precedence:
 * <ol>
 *   <li><b>Stack NBT override</b> — an int stored under the kind's id
 *       inside the {@code "scp_core:protection"} sub-tag of the stack.
 *       For one-off gear that needs custom values.</li>
 *   <li><b>Item default</b> — {@link #setItemDefault(ProtectionKind, Item, int)}
 *       binds a kind to an item, e.g. "HazmatBoots give HAZMAT 2".</li>
 *   <li><b>Not protected</b> — returns 0 if no binding exists.</li>
 * </ol>
 *
 * Total lookups consider all four armor slots. To require a specific
 * slot (e.g. gas mask in head only), use {@link #getSlotProtection}.
 */
public final class ProtectionRegistry {

    /**
     * Each kind's full id string is a key inside this sub-tag. Renaming it leaves existing stack
     * overrides unread.
     */
    private static final String NBT_ROOT = "scp_core:protection";

    /**
     * computeIfAbsent on this concurrent map yields exactly one ProtectionKind per id, even under
     * concurrent first calls.
     */
    private static final Map<ResourceLocation, ProtectionKind> KINDS =
            new ConcurrentHashMap<>();

    /**
     * Outer key is the kind and the inner key is the item. Inner maps are created on the first
     * binding for a kind.
     */
    private static final Map<ProtectionKind, Map<Item, Integer>> DEFAULTS =
            new ConcurrentHashMap<>();

    private ProtectionRegistry() {}

    /* ---------- Kind management ---------- */

    public static ProtectionKind kind(ResourceLocation id) {
        // Repeated calls with the same id return the same instance.
        return KINDS.computeIfAbsent(id, ProtectionKind::new);
    }

    public static ProtectionKind kind(String namespace, String path) {
        return kind(new ResourceLocation(namespace, path));
    }

    public static Collection<ProtectionKind> allKinds() {
        // Read-only live view, so kinds registered later still show up in it.
        return Collections.unmodifiableCollection(KINDS.values());
    }

    /* ---------- Item-default bindings ---------- */

    /** Bind a kind to an item with the given protection amount. Replaces any
     *  previous binding for the same kind+item pair. */
    public static void setItemDefault(ProtectionKind kind, Item item, int amount) {
        // A null kind or item is ignored, not stored.
        if (kind == null || item == null) return;
        // Negative amounts are stored as 0, so -3 becomes 0.
        DEFAULTS.computeIfAbsent(kind, k -> new ConcurrentHashMap<>())
                .put(item, Math.max(0, amount));
    }

    /** Returns the item-default protection value, or 0 if no binding. */
    public static int getItemDefault(ProtectionKind kind, Item item) {
        Map<Item, Integer> m = DEFAULTS.get(kind);
        // A kind with no bindings at all gives 0, the same as an unbound item.
        if (m == null) return 0;
        Integer v = m.get(item);
        return v == null ? 0 : v;
    }

    /* ---------- Stack NBT override ---------- */

    /** Override the protection value for a specific stack instance. Negative
     *  values are stored as 0. */
    public static void setStackOverride(ItemStack stack, ProtectionKind kind, int amount) {
        if (stack == null || kind == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41698_(NBT_ROOT);
        tag.m_128405_(kind.id().toString(), Math.max(0, amount));
    }

    /** Remove a stack-level override (falls back to item default). */
    public static void clearStackOverride(ItemStack stack, ProtectionKind kind) {
        if (stack == null || kind == null || stack.m_41619_()) return;
        if (!stack.m_41782_()) return;
        CompoundTag tag = stack.m_41737_(NBT_ROOT);
        if (tag != null) tag.m_128473_(kind.id().toString());
    }

    /* ---------- Resolvers ---------- */

    /** Resolve protection on a single stack — NBT override first, then
     *  item default, then 0. */
    public static int getStackProtection(ItemStack stack, ProtectionKind kind) {
        if (stack == null || stack.m_41619_() || kind == null) return 0;

        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41737_(NBT_ROOT);
            // Once an override exists under this kind's id it wins, even a stored 0, which cancels
            // the item default for this one stack.
            if (tag != null && tag.m_128441_(kind.id().toString())) {
                // Clamped again on read because the tag may hold a negative value written by other
                // code.
                return Math.max(0, tag.m_128451_(kind.id().toString()));
            }
        }

        return getItemDefault(kind, stack.m_41720_());
    }

    /** Resolve protection in a particular equipment slot. Returns 0 if
     *  the stack there doesn't protect against the kind. */
    public static int getSlotProtection(LivingEntity entity, EquipmentSlot slot, ProtectionKind kind) {
        if (entity == null || slot == null || kind == null) return 0;
        ItemStack s = entity.m_6844_(slot);
        return getStackProtection(s, kind);
    }

    /** Total protection across all four armor slots. */
    public static int getTotalProtection(LivingEntity entity, ProtectionKind kind) {
        if (entity == null || kind == null) return 0;
        // Values add across slots, so boots giving 2 and a helmet giving 1 total 3.
        int sum = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            sum += getStackProtection(entity.m_6844_(slot), kind);
        }
        return sum;
    }

    /**
     * Only armor slots count, so held items never add protection. Order is irrelevant because
     * values are summed.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Returns true if {@code entity} has at least {@code requirement} total
     *  protection of the given kind across all armor slots. */
    public static boolean isProtected(LivingEntity entity, ProtectionKind kind, int requirement) {
        // A requirement of 0 or less is always met, even for a null entity or one with no armor.
        return getTotalProtection(entity, kind) >= requirement;
    }

    /** Snapshot of the entity's current protection profile; only kinds
     *  with a positive total are included. */
    public static Map<ProtectionKind, Integer> summarize(LivingEntity entity) {
        // A new map is built on every call. Kinds with a total of 0 are left out, so an absent key
        // means unprotected.
        Map<ProtectionKind, Integer> out = new HashMap<>();
        for (ProtectionKind k : KINDS.values()) {
            int v = getTotalProtection(entity, k);
            if (v > 0) out.put(k, v);
        }
        return out;
    }
}
