// Stand-in for Minecraft 1.20.1 (stubs/): vanilla biome keys (named by their field), each with a plain biome value.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each key's location is the field's own name, not the biome's id in Minecraft. Every key maps to
 * its own holder of a plain biome with base temperature 0.8, whereas Minecraft biomes have
 * differing temperatures and load from data.
 */
public final class Biomes {
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new HashMap<>();

    public static final ResourceKey<Biome> f_151784_ = key("f_151784_");
    public static final ResourceKey<Biome> f_151785_ = key("f_151785_");
    public static final ResourceKey<Biome> f_186753_ = key("f_186753_");
    public static final ResourceKey<Biome> f_186754_ = key("f_186754_");
    public static final ResourceKey<Biome> f_186755_ = key("f_186755_");
    public static final ResourceKey<Biome> f_186756_ = key("f_186756_");
    public static final ResourceKey<Biome> f_186757_ = key("f_186757_");
    public static final ResourceKey<Biome> f_186758_ = key("f_186758_");
    public static final ResourceKey<Biome> f_186759_ = key("f_186759_");
    public static final ResourceKey<Biome> f_186760_ = key("f_186760_");
    public static final ResourceKey<Biome> f_186761_ = key("f_186761_");
    public static final ResourceKey<Biome> f_186762_ = key("f_186762_");
    public static final ResourceKey<Biome> f_186763_ = key("f_186763_");
    public static final ResourceKey<Biome> f_186764_ = key("f_186764_");
    public static final ResourceKey<Biome> f_186765_ = key("f_186765_");
    public static final ResourceKey<Biome> f_186766_ = key("f_186766_");
    public static final ResourceKey<Biome> f_186767_ = key("f_186767_");
    public static final ResourceKey<Biome> f_186768_ = key("f_186768_");
    public static final ResourceKey<Biome> f_186769_ = key("f_186769_");
    public static final ResourceKey<Biome> f_220594_ = key("f_220594_");
    public static final ResourceKey<Biome> f_220595_ = key("f_220595_");
    public static final ResourceKey<Biome> f_271432_ = key("f_271432_");
    public static final ResourceKey<Biome> f_48148_ = key("f_48148_");
    public static final ResourceKey<Biome> f_48149_ = key("f_48149_");
    public static final ResourceKey<Biome> f_48151_ = key("f_48151_");
    public static final ResourceKey<Biome> f_48152_ = key("f_48152_");
    public static final ResourceKey<Biome> f_48157_ = key("f_48157_");
    public static final ResourceKey<Biome> f_48158_ = key("f_48158_");
    public static final ResourceKey<Biome> f_48159_ = key("f_48159_");
    public static final ResourceKey<Biome> f_48162_ = key("f_48162_");
    public static final ResourceKey<Biome> f_48163_ = key("f_48163_");
    public static final ResourceKey<Biome> f_48164_ = key("f_48164_");
    public static final ResourceKey<Biome> f_48165_ = key("f_48165_");
    public static final ResourceKey<Biome> f_48166_ = key("f_48166_");
    public static final ResourceKey<Biome> f_48167_ = key("f_48167_");
    public static final ResourceKey<Biome> f_48168_ = key("f_48168_");
    public static final ResourceKey<Biome> f_48170_ = key("f_48170_");
    public static final ResourceKey<Biome> f_48171_ = key("f_48171_");
    public static final ResourceKey<Biome> f_48172_ = key("f_48172_");
    public static final ResourceKey<Biome> f_48173_ = key("f_48173_");
    public static final ResourceKey<Biome> f_48174_ = key("f_48174_");
    public static final ResourceKey<Biome> f_48175_ = key("f_48175_");
    public static final ResourceKey<Biome> f_48176_ = key("f_48176_");
    public static final ResourceKey<Biome> f_48179_ = key("f_48179_");
    public static final ResourceKey<Biome> f_48182_ = key("f_48182_");
    public static final ResourceKey<Biome> f_48194_ = key("f_48194_");
    public static final ResourceKey<Biome> f_48197_ = key("f_48197_");
    public static final ResourceKey<Biome> f_48199_ = key("f_48199_");
    public static final ResourceKey<Biome> f_48200_ = key("f_48200_");
    public static final ResourceKey<Biome> f_48201_ = key("f_48201_");
    public static final ResourceKey<Biome> f_48202_ = key("f_48202_");
    public static final ResourceKey<Biome> f_48203_ = key("f_48203_");
    public static final ResourceKey<Biome> f_48205_ = key("f_48205_");
    public static final ResourceKey<Biome> f_48206_ = key("f_48206_");
    public static final ResourceKey<Biome> f_48207_ = key("f_48207_");
    public static final ResourceKey<Biome> f_48208_ = key("f_48208_");
    public static final ResourceKey<Biome> f_48209_ = key("f_48209_");
    public static final ResourceKey<Biome> f_48210_ = key("f_48210_");
    public static final ResourceKey<Biome> f_48211_ = key("f_48211_");
    public static final ResourceKey<Biome> f_48212_ = key("f_48212_");
    public static final ResourceKey<Biome> f_48215_ = key("f_48215_");
    public static final ResourceKey<Biome> f_48217_ = key("f_48217_");
    public static final ResourceKey<Biome> f_48222_ = key("f_48222_");
    public static final ResourceKey<Biome> f_48225_ = key("f_48225_");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.BIOME, new ResourceLocation(name));
        HOLDERS.put(key, Holder.reference(key, new Biome(0.8F)));
        return key;
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.get(key);
    }
}
