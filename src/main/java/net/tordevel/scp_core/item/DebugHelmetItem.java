/*
 * Declares an iron helmet armor item with default properties and a public GAS_MASK_PROTECTION
 * constant of 5.
 */
package net.tordevel.scp_core.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;

/**
 * Iron helmet used for debugging.
 */
public class DebugHelmetItem extends ArmorItem {

    public static final int GAS_MASK_PROTECTION = 5;

    public DebugHelmetItem() {
        super(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Properties());
    }
}
