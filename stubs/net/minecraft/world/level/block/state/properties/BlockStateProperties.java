// Stand-in for Minecraft 1.20.1 (stubs/): the shared properties the sources use (POWER, LIT).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final IntegerProperty f_61426_ = IntegerProperty.m_61631_("power", 0, 15);
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");

    private BlockStateProperties() {}
}
