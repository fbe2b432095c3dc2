// Stand-in for Minecraft 1.20.1 (stubs/): the vanilla items the sources name (armour pieces), by their field.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_42354_ = reg("f_42354_");
    public static final Item f_42407_ = reg("f_42407_");
    public static final Item f_42408_ = reg("f_42408_");
    public static final Item f_42462_ = reg("f_42462_");
    public static final Item f_42463_ = reg("f_42463_");
    public static final Item f_42476_ = reg("f_42476_");
    public static final Item f_42477_ = reg("f_42477_");
    public static final Item f_42478_ = reg("f_42478_");
    public static final Item f_42479_ = reg("f_42479_");
    public static final Item f_42480_ = reg("f_42480_");
    public static final Item f_42481_ = reg("f_42481_");
    public static final Item f_42482_ = reg("f_42482_");
    public static final Item f_42483_ = reg("f_42483_");

    private Items() {}

    private static Item reg(String name) {
        Item item = new Item(new Item.Properties().m_41487_(1));
        // Registered under the field name, not the game's item id, so keys and translation keys
        // differ from the game's.
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }
}
