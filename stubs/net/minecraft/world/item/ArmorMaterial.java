// Stand-in for Minecraft 1.20.1 (stubs/): an armour material.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
