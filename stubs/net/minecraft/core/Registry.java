// Stand-in for Minecraft 1.20.1 (stubs/): registry type marker.
package net.minecraft.core;

public interface Registry<T> {}
