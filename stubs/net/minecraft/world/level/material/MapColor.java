// Stand-in for Minecraft 1.20.1 (stubs/): map colours the sources name.
package net.minecraft.world.level.material;

/**
 * The game's colours also carry an id; these hold only RGB.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor f_283772_ = new MapColor(0xA0A0FF);
    public static final MapColor f_283820_ = new MapColor(0x101010);
    public static final MapColor f_283869_ = new MapColor(0xFFFFFF);
    public static final MapColor f_283889_ = new MapColor(0x7F3FB2);
    public static final MapColor f_283906_ = new MapColor(0x707070);
    public static final MapColor f_283916_ = new MapColor(0x7FCC19);
    public static final MapColor f_283933_ = new MapColor(0x3F76E4);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
