// Stand-in for Minecraft 1.20.1 (stubs/): dimension type (only its key is used).
package net.minecraft.world.level.dimension;

public class DimensionType {
}
