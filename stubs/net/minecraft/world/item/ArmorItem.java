// Stand-in for Minecraft 1.20.1 (stubs/): wearable armour; use puts it on in its slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        public EquipmentSlot m_266308_() { return slot; }
    }

    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41487_(1));
        this.type = type;
    }

    public EquipmentSlot m_40402_() { return type.m_266308_(); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        ItemStack worn = player.m_6844_(m_40402_());
        // With armour already worn this stub gives up, while Minecraft 1.20.1 swaps the held and
        // worn pieces.
        if (!worn.m_41619_()) return InteractionResultHolder.m_19098_(held);
        player.m_8061_(m_40402_(), held.m_41777_());
        if (!player.m_7500_()) held.m_41764_(0);
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }
}
