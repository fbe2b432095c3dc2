/*
 * Checks the protection registry through a live player: the worn-protection tooltip, one kind
 * instance per id, item defaults, per-stack overrides, totals over worn slots and the threshold
 * check. The test kind's defaults are reset to 0 in a finally block so they do not stay on the
 * shared items.
 */
package net.tordevel.scp_core.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.registry.ModItems;

class ProtectionTest extends HostTest {

    private List<String> tooltip(Item item) {
        // Tooltip lines as plain strings; callers skip the first line with subList(1, ...).
        return new ItemStack(item).m_41651_(player, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    @Test
    void wornProtectionShowsInTheTooltip() {
        List<String> lines = tooltip(ModItems.DEBUG_HELMET.get());
        // The 5 comes from the gas mask default set on the debug helmet in common setup.
        assertEquals(List.of("When worn:", "+5 gas mask filter"), lines.subList(1, lines.size()));
        assertFalse(tooltip(ModItems.AMNESTIC_STICK.get()).contains("When worn:"));
    }

    @Test
    void overridesBeatDefaultsAndTotalsAddArmourSlotsOnly() {
        ProtectionKind kind = ProtectionRegistry.kind("protection_test", "shield");
        // Looked up by namespace and path or by ResourceLocation, the same id gives the same
        // instance.
        assertSame(kind, ProtectionRegistry.kind(new ResourceLocation("protection_test", "shield")));
        Item helmet = ModItems.DEBUG_HELMET.get(), boots = Items.f_42354_, held = ModItems.AMNESTIC_STICK.get();
        try {
            ProtectionRegistry.setItemDefault(kind, helmet, 2);
            ProtectionRegistry.setItemDefault(kind, boots, 3);
            ProtectionRegistry.setItemDefault(kind, held, 7);
            ItemStack bootStack = new ItemStack(boots);
            player.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
            player.m_8061_(EquipmentSlot.FEET, bootStack);
            player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(held));

            // 2 from the helmet plus 3 from the boots; the 7 on the held stick is left out of the
            // total.
            assertEquals(5, ProtectionRegistry.getTotalProtection(player, kind));
            assertEquals(2, ProtectionRegistry.getSlotProtection(player, EquipmentSlot.HEAD, kind));
            assertTrue(ProtectionRegistry.isProtected(player, kind, 5));
            // The check passes when the total reaches the amount: 5 of 5 passes, 6 does not.
            assertFalse(ProtectionRegistry.isProtected(player, kind, 6));
            assertEquals(5, ProtectionRegistry.summarize(player).get(kind));
            assertEquals(5, ProtectionRegistry.summarize(player).get(ProtectionKinds.GAS_MASK));
            assertEquals(List.of("When worn:", "+5 gas mask filter"), tooltip(helmet).subList(1, 3));

            // An override of 0 on this stack hides the item default of 3, so the total drops to 2
            // while the item default stays 3.
            ProtectionRegistry.setStackOverride(bootStack, kind, 0);
            ProtectionRegistry.setStackOverride(bootStack, ProtectionKinds.HAZMAT, 4);
            assertEquals(2, ProtectionRegistry.getTotalProtection(player, kind));
            assertEquals(3, ProtectionRegistry.getItemDefault(kind, boots));
            ProtectionRegistry.setStackOverride(bootStack, kind, 9);
            assertEquals(9, ProtectionRegistry.getStackProtection(bootStack, kind));
            // The override is also read from the stack m_41777_() returns.
            assertEquals(9, ProtectionRegistry.getStackProtection(bootStack.m_41777_(), kind));
            ProtectionRegistry.setStackOverride(bootStack, kind, -4);
            // A negative override reads as 0.
            assertEquals(0, ProtectionRegistry.getStackProtection(bootStack, kind));
            ProtectionRegistry.clearStackOverride(bootStack, kind);
            // Clearing the shield override brings back the default of 3 and leaves the hazmat
            // override of 4 in place.
            assertEquals(3, ProtectionRegistry.getStackProtection(bootStack, kind));
            assertEquals(4, ProtectionRegistry.getStackProtection(bootStack, ProtectionKinds.HAZMAT));

            ProtectionRegistry.setItemDefault(kind, boots, -1);
            // A default of -1 on the boots adds nothing: the total stays at the helmet's 2.
            assertEquals(2, ProtectionRegistry.getTotalProtection(player, kind));
            // With no player, a required amount of 0 still counts as protected.
            assertTrue(ProtectionRegistry.isProtected(null, kind, 0));
        } finally {
            for (Item item : List.of(helmet, boots, held)) ProtectionRegistry.setItemDefault(kind, item, 0);
        }
    }
}
