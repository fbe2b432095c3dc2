// Stand-in for Minecraft 1.20.1 (stubs/): per-position data of an EntityBlock, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level f_58857_;
    private boolean removed;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos m_58899_() { return worldPosition; }

    public BlockState m_58900_() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    @Nullable
    public Level m_58904_() { return f_58857_; }

    public void setLevel(Level level) { this.f_58857_ = level; }

    /** setChanged: marks the chunk as needing a save. */
    public void m_6596_() { changed = true; }

    public boolean isChanged() { return changed; }

    /** Forge: called when the block entity is added to a level. */
    public void onLoad() {}

    /** setRemoved */
    public void m_7651_() { removed = true; }

    public boolean isRemoved() { return removed; }

    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}

    /** load */
    public void m_142466_(CompoundTag tag) {}

    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
}
