// Stand-in for Minecraft 1.20.1 (stubs/): a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    public static final BlockEntityType<ChestBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(ChestBlockEntity::new, Blocks.CHEST).m_58966_(null);

    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) { return items[slot]; }

    /**
     * Only stores the stack here; the game's chest also caps the count at the stack limit and
     * calls setChanged.
     */
    @Override
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
}
