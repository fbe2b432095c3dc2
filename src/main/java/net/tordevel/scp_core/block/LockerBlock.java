package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.tordevel.scp_core.area.AreaCallbacks;
import net.tordevel.scp_core.area.AreaSource;
import net.tordevel.scp_core.area.AreaTracker;
import net.tordevel.scp_core.area.WatchedAreaBlock;
import net.tordevel.scp_core.focus.FocusManager;

/**
 * A very simple locker: players (not in creative or spectator) and villagers that
 * go near it have their focus locked on it.
 */
public class LockerBlock extends Block implements WatchedAreaBlock {

	/** How far away the lock holds. */
	public static final double LOCK_RADIUS = 3.0;
	/** Area zone id used internally - do not change. */
	public static final String LOCK_ZONE = "lock";

	/** Shared callback set - one instance, all locker blocks reuse it. */
	public static final AreaCallbacks CALLBACKS = AreaCallbacks.builder()
		.zone(LOCK_ZONE, LOCK_RADIUS)
		// Only lock non-creative, non-spectator players and villagers.
		.entityFilter(e -> (e instanceof Player p && !p.m_7500_() && !p.m_5833_()) || e instanceof Villager)
		.tickInterval(2)
		.onEnter(LOCK_ZONE, (enterer, zoneId, source) -> {
			// The filter only passes players and villagers. These guards bind the living entity
			// and require a block source, because focus is set to a block position.
			if (!(enterer instanceof LivingEntity le)) return;
			if (!(source instanceof AreaSource.OfBlock bs)) return;
			// Locks focus on this locker's level and position.
			FocusManager.setFocus(le, bs.level(), bs.pos());
		})
		.whileInside(LOCK_ZONE, (enterer, zoneId, source) -> {
			if (!(enterer instanceof LivingEntity le)) return;
			if (!(source instanceof AreaSource.OfBlock bs)) return;
			// Re-set the focus if it was cleared while still inside.
			if (!FocusManager.isFocused(le))
				FocusManager.setFocus(le, bs.level(), bs.pos());
		})
		.onExit(LOCK_ZONE, (enterer, zoneId, source) -> {
			if (!(enterer instanceof LivingEntity le)) return;
			if (!(source instanceof AreaSource.OfBlock bs)) return;
			// Passes this locker's dimension and position, so the clear is tied to this locker
			// rather than any focus the entity holds.
			FocusManager.clearFocusIfBlock(le, bs.level().m_46472_(), bs.pos());
		})
		.build();

	public LockerBlock() {
		super(BlockBehaviour.Properties.m_284310_()
			.m_284180_(MapColor.f_283906_)
			.m_60913_(3.0F, 9.0F)
			.m_60999_()
		);
	}

	/**
	 * Every locker returns the same shared instance.
	 */
	@Override
	public AreaCallbacks areaCallbacks() { return CALLBACKS; }

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		// Watching is registered only in a server level.
		if (level instanceof ServerLevel) AreaTracker.watchBlock(level, pos, CALLBACKS);
	}

	@Override
	public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Unwatches only when the block becomes a different block, so a state change of the same
		// block keeps it watched. This runs before the superclass removal.
		if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_()))
			AreaTracker.unwatchBlock(level, pos);
		super.m_6810_(oldState, level, pos, newState, movedByPiston);
	}

}
