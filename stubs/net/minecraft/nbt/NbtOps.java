// Stand-in for Minecraft 1.20.1 (stubs/): DynamicOps over NBT tags, for primitive codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Booleans read through the inherited default, which tests the whole number, so IntTag 256 gives
 * true; DataFixerUpper tests only the low byte and gives false.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {}

    @Override public Tag createInt(int value) { return new IntTag(value); }
    @Override public Tag createLong(long value) { return new LongTag(value); }
    @Override public Tag createFloat(float value) { return new FloatTag(value); }
    @Override public Tag createDouble(double value) { return new DoubleTag(value); }
    @Override public Tag createBoolean(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return new StringTag(value); }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof ByteTag t) return DataResult.success(t.value());
        if (input instanceof IntTag t) return DataResult.success(t.value());
        if (input instanceof LongTag t) return DataResult.success(t.value());
        if (input instanceof FloatTag t) return DataResult.success(t.value());
        if (input instanceof DoubleTag t) return DataResult.success(t.value());
        return DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag t ? DataResult.success(t.value()) : DataResult.error("Not a string: " + input);
    }
}
