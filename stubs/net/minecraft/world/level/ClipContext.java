// Stand-in for Minecraft 1.20.1 (stubs/): a ray from one point to another and which shapes stop it.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Keeps a ray's two ends and whether blocks stop it by collision or outline shape. The fluid mode
 * is ignored here, unlike Minecraft, where a clip can stop at water or lava.
 */
public class ClipContext {
    public enum Block {
        COLLIDER, OUTLINE;

        public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            return this == COLLIDER ? state.m_60812_(level, pos) : state.m_60808_(level, pos);
        }
    }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    public Block blockMode() { return block; }
}
