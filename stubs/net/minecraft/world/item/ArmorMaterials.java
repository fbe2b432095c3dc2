// Stand-in for Minecraft 1.20.1 (stubs/): vanilla armour materials (only their identity is used).
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial { LEATHER, CHAIN, IRON, GOLD, DIAMOND, TURTLE, NETHERITE }
