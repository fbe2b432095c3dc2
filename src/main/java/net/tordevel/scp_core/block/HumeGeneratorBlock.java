/*
 * Keeps one Hume field centred on this block: an 8-block sphere with a delta of -10 while draining
 * and +10 while raising. The mode lives in the DRAINING block-state property. Placement on a
 * server applies the field for the current mode, a right-click flips the property and reapplies
 * it, and replacement by a different block removes it. Every field is tagged with a key built from
 * the dimension and the packed position, which is how applyField and the removal path find the
 * field this block added.
 */
package net.tordevel.scp_core.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.tordevel.scp_core.hume.HumeField;

/**
 * The Hume Generator. A single block that emits an 8-block-radius
 * Hume field — either lowering Hume by 10 or raising it by 10,
 * based on its current mode.
 *
 * <h2>Right-click to toggle mode</h2>
 * Default state: {@code DRAINING}.
 * Right-click switches between draining and raising. The field
 * is replaced on every toggle.
 */
public class HumeGeneratorBlock extends Block {

    /**
     * Stored in the block state, so the mode stays with the block, and the default state sets it
     * to true.
     */
    public static final BooleanProperty DRAINING = BooleanProperty.m_61465_("draining");

    public static final double FIELD_RADIUS = 8.0;
    public static final int    FIELD_DELTA  = 10;

    public HumeGeneratorBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60913_(1.5F, 6.0F)
                .m_60953_(s -> 5)
                .m_60999_());
        this.m_49959_(
                this.f_49792_.m_61090_()
                        .m_61124_(DRAINING, true)
        );
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be registered here for the states used in the constructor and on
        // right-click to carry it.
        builder.m_61104_(DRAINING);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                    Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The client returns early. The server flips the mode, writes the new state, then replaces
        // the field; for example, a draining generator becomes raising and its -10 field is
        // swapped for a +10 one.
        boolean nowDraining = !state.m_61143_(DRAINING);
        level.m_7731_(pos, state.m_61124_(DRAINING, nowDraining), 3);
        applyField((ServerLevel) level, pos, nowDraining);

        if (player instanceof ServerPlayer sp) {
            Component msg = nowDraining
                    ? Component.m_237113_("Hume Generator: DRAINING (-10 over 8b)").m_130940_(ChatFormatting.RED)
                    : Component.m_237113_("Hume Generator: RAISING (+10 over 8b)").m_130940_(ChatFormatting.AQUA);
            net.tordevel.scp_core.client.ActionBarTextQueue.get().clear(sp.m_20148_());
            net.tordevel.scp_core.client.ActionBarTextQueue.get().sendTo(sp, msg, 60);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                       BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel sl) {
            // Uses the mode in the placed state, so a freshly placed block starts with the
            // draining field.
            applyField(sl, pos, state.m_61143_(DRAINING));
        }
    }

    /**
     * On removal (block replaced by a different block) — drop our field.
     */
    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos,
                       BlockState newState, boolean movedByPiston) {
        // Only a change to a different block drops the field. Toggling DRAINING keeps the same
        // block and so keeps the field, which applyField has already replaced.
        if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
            net.tordevel.scp_core.hume.HumeManager.removeFieldsBySource(sourceKey(level, pos));
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }

    private static void applyField(ServerLevel level, BlockPos pos, boolean draining) {
        // Removing by key before adding means repeated calls for one position leave a single field
        // rather than stacking, so a -10 and a +10 never combine into 0.
        Object key = sourceKey(level, pos);
        // Replace any prior field for this position.
        net.tordevel.scp_core.hume.HumeManager.removeFieldsBySource(key);
        HumeField f = HumeField.builder()
                .at(level, pos)
                .sphere(FIELD_RADIUS)
                .delta(draining ? -FIELD_DELTA : FIELD_DELTA)
                .fade(true)
                .source(key)
                .build();
        net.tordevel.scp_core.hume.HumeManager.addField(f);
    }

    private static Object sourceKey(Level level, BlockPos pos) {
        // String key built from the dimension and the packed position.
        return "hume_generator:" + level.m_46472_().m_135782_() + "@" + pos.m_121878_();
    }
}
