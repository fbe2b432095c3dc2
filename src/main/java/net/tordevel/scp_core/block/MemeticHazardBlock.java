/*
 * Makes the block apply a hallucination, 1 damage and a jitter to whoever looks at it. All blocks
 * share one static callback set. Each block is registered with SightTracker on the server when
 * placed and unregistered when it is replaced by a different block. The tracker runs the look
 * check every 4 ticks for viewers within 32 blocks.
 */
package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.tordevel.scp_core.memetic.MemeticManager;
import net.tordevel.scp_core.memetic.Memetics;
import net.tordevel.scp_core.sight.BlockSightCallbacks;
import net.tordevel.scp_core.sight.SightTracker;
import net.tordevel.scp_core.sight.WatchedBlock;

/**
 * A block that plays tricks with your mind when looked at: it applies a
 * hallucination, deals a little damage and jitters the viewer.
 *
 * {@code allowNonPlayerViewers} is enabled, so any living entity looking at it is
 * affected; creative and spectator players are skipped.
 */
public class MemeticHazardBlock extends Block implements WatchedBlock {

	public static final float DAMAGE_PER_HIT = 1.0F;
	public static final int MEMETIC_DURATION_TICKS = 600;  // 30 seconds
	public static final int MEMETIC_AMPLIFIER = 0;

	public static final BlockSightCallbacks CALLBACKS = BlockSightCallbacks.builder()
		.range(32.0)
		.lookCone(6.0)
		.lookSize(1.0)
		.tickInterval(4)   // check every 4 ticks
		.allowNonPlayerViewers(true)
		.onLookedAt((viewer, level, pos) -> {
			LivingEntity observer = viewer.asLivingEntity();
			// Viewers without a living entity are skipped, since every effect below needs one.
			if (observer == null) return;
			if (observer instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

			// The hallucination is marked as seen before it is applied to the observer.
			MemeticManager.markSeen(Memetics.HALLUCINATION, observer);
			MemeticManager.apply(observer, Memetics.HALLUCINATION, MEMETIC_DURATION_TICKS, MEMETIC_AMPLIFIER);
			observer.m_6469_(observer.m_269291_().m_269425_(), DAMAGE_PER_HIT);
			Memetics.jitter(observer);
		})
		.build();

	public MemeticHazardBlock() {
		super(BlockBehaviour.Properties.m_284310_()
			.m_284180_(MapColor.f_283889_)
			.m_60913_(3.0F, 9.0F)
			.m_60953_(s -> 6)
			.m_60999_()
		);
	}

	@Override
	public BlockSightCallbacks blockSightCallbacks() { return CALLBACKS; }

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		// Only the server level registers, so the client copy of the block never watches.
		if (level instanceof ServerLevel) SightTracker.watchBlock(level, pos, CALLBACKS);
	}

	@Override
	public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// The watch is dropped only when the block itself changes, since m_60713_ checks the block
		// and not the full state. This runs before super so the tracker is cleared while the
		// position is still known.
		if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) SightTracker.unwatchBlock(level, pos);
		super.m_6810_(oldState, level, pos, newState, movedByPiston);
	}

}
