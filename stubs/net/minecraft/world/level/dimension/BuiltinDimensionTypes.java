// Stand-in for Minecraft 1.20.1 (stubs/): keys of the three vanilla dimension types.
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The game's class also holds an overworld_caves key, which this stub omits.
 */
public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> f_223538_ = ResourceKey.m_135785_(Registries.DIMENSION_TYPE, new ResourceLocation("overworld"));
    public static final ResourceKey<DimensionType> f_223539_ = ResourceKey.m_135785_(Registries.DIMENSION_TYPE, new ResourceLocation("the_nether"));
    public static final ResourceKey<DimensionType> f_223540_ = ResourceKey.m_135785_(Registries.DIMENSION_TYPE, new ResourceLocation("the_end"));

    private BuiltinDimensionTypes() {}
}
