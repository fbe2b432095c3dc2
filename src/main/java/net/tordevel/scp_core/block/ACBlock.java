/*
 * Defines the air-conditioner block in a strong or a weak variant; its server-side block entity
 * does the sealed-area scan and owns the temperature field. The block creates an ACBlockEntity and
 * attaches a ticker only on the server. It routes right-clicks into setTargetTemp, then reports
 * the clamped target and the seal state. When the block is replaced by a different block, it asks
 * the entity to clear its field.
 */
package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.tordevel.scp_core.registry.ModBlockEntities;

/**
 * The AC (Air Conditioner) block. Has an {@link ACBlockEntity} that
 * scans for the sealed area around the block and pushes a
 * {@link net.tordevel.scp_core.temperature.TemperatureField} to the
 * interior.
 *
 * <p><b>Right-click</b> adjusts the target: -5 normally, +5 when
 * sneaking. If the last scan found no sealed area, the message warns
 * the player that the room is not sealed.</p>
 */
public class ACBlock extends Block implements EntityBlock {

    /**
     * Fixed for each block instance. The block entity reads it through isWeak() to choose between
     * the plain target and the insulation-weighted blend, and the right-click message label
     * depends on it.
     */
    private final boolean weak;

    public ACBlock(boolean weak) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(weak ? MapColor.f_283772_ : MapColor.f_283869_)
                .m_60913_(2.0F, 6.0F)
                .m_60953_(s -> 4)
                .m_60999_());
        this.weak = weak;
    }

    public boolean isWeak() { return weak; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ACBlockEntity(pos, state);
    }

    @Override
    @javax.annotation.Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        if (level.f_46443_) return null; // server-only scan loop
        // The type check keeps the ticker off any other block-entity type, and the lambda then
        // ticks only ACBlockEntity instances.
        if (type != ModBlockEntities.AC.get()) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof ACBlockEntity acbe) acbe.serverTick();
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                    Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof ACBlockEntity be)) return InteractionResult.PASS;

        // Sneaking raises the target by 5, otherwise it drops by 5. setTargetTemp clamps to
        // MIN_TARGET..MAX_TARGET and rescans, so at 100 a sneaking click asks for 105 and stays at
        // 100.
        int step = player.m_6144_() ? 5 : -5;
        int newTarget = be.getTargetTemp() + step;
        be.setTargetTemp(newTarget);

        if (player instanceof ServerPlayer sp) {
            net.tordevel.scp_core.temperature.TemperatureUnit unit = net.tordevel.scp_core.ClientConfig.temperatureUnit;
            String label = weak ? "Weak AC" : "AC";
            // The shown target is read back after the clamp, and lastWasSealed() reflects the
            // rescan that setTargetTemp just ran.
            net.minecraft.network.chat.MutableComponent msg = net.minecraft.network.chat.Component
                    .m_237113_(label + ": target ")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY)
                    .m_7220_(net.minecraft.network.chat.Component
                            .m_237113_(unit.format(be.getTargetTemp()))
                            .m_130940_(net.minecraft.ChatFormatting.AQUA));
            if (!be.lastWasSealed()) {
                msg.m_7220_(net.minecraft.network.chat.Component
                        .m_237113_(" — not sealed")
                        .m_130940_(net.minecraft.ChatFormatting.RED));
            }
            // Drops any text already queued for this player before sending the new message.
            net.tordevel.scp_core.client.ActionBarTextQueue.get().clear(sp.m_20148_());
            net.tordevel.scp_core.client.ActionBarTextQueue.get().sendTo(sp, msg, 60);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * On removal (block replaced by a different block) — clean up the
     * field this block contributed.
     */
    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos,
                       BlockState newState, boolean movedByPiston) {
        // Only a change to a different block clears the field. The block entity is looked up
        // before calling super, while it is still at this position.
        if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof ACBlockEntity be) {
                be.clearField();
            }
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }
}
