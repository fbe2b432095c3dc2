package net.tordevel.scp_core.block;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.tordevel.scp_core.sight.BlockSightCallbacks;
import net.tordevel.scp_core.sight.SightSource;
import net.tordevel.scp_core.sight.SightTracker;
import net.tordevel.scp_core.sight.WatchedBlock;

/**
 * A watcher block. As viewers scan the block, it broadcasts a proportional
 * redstone signal:
 * <ul>
 *   <li>no one sees it - 0</li>
 *   <li>someone sees it - 4 (faint)</li>
 *   <li>someone looking straight at it - 15 (full)</li>
 * </ul>
 *
 * Multiple viewers are tracked separately so the signal reflects all of them.
 */
public class ObserverBlock extends Block implements WatchedBlock {

	/**
	 * Holds the emitted signal, 0 to 15.
	 */
	public static final IntegerProperty POWER = BlockStateProperties.f_61426_;

	/** Signal while someone looks straight at the block. */
	private static final int SIGNAL_LOOKED_AT = 15;
	/**
	 * Signal while someone sees the block but no one looks straight at it.
	 */
	private static final int SIGNAL_SEEN = 4;

	// Per-block tracking so multiple viewers combine correctly: if only one player
	// looks away from a block that another still sees, we keep the seen signal.
	private static final Map<BlockKey, ViewerSets> STATES = new ConcurrentHashMap<>();

	/**
	 * A null argument leaves that set unchanged. Unseen clears both sets, because a viewer that
	 * cannot see the block cannot be looking at it. Look-away clears only the looked-at set.
	 */
	public static final BlockSightCallbacks CALLBACKS = BlockSightCallbacks.builder()
		.range(48.0)
		.lookCone(5.0)
		.lookSize(1.0)
		.tickInterval(2)
		.allowNonPlayerViewers(true)
		.onSeen((viewer, level, pos) -> mutate(viewer, level, pos, true, null))
		.onUnseen((viewer, level, pos) -> mutate(viewer, level, pos, false, false))
		.onLookedAt((viewer, level, pos) -> mutate(viewer, level, pos, null, true))
		.onLookAway((viewer, level, pos) -> mutate(viewer, level, pos, null, false))
		.build();

	public ObserverBlock() {
		super(BlockBehaviour.Properties.m_284310_()
			.m_284180_(MapColor.f_283820_)
			.m_60913_(2.0F, 6.0F)
			.m_60999_()
		);
		// Freshly placed blocks emit 0 until a viewer is recorded.
		m_49959_(this.f_49792_.m_61090_().m_61124_(POWER, 0));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// POWER must be registered here, or setting it on the default state throws.
		builder.m_61104_(POWER);
	}

	@Override
	public BlockSightCallbacks blockSightCallbacks() { return CALLBACKS; }

	// Emits its power level as a signal on all sides.
	@Override public boolean m_7899_(BlockState state) { return true; }
	/**
	 * Same strength on every side.
	 */
	@Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
		return state.m_61143_(POWER);
	}
	@Override public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction side) {
		return true;
	}

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		if (!level.f_46443_ && !oldState.m_60713_(state.m_60734_())) SightTracker.watchBlock(level, pos, CALLBACKS);
	}

	@Override
	public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Writing POWER replaces the state with the same block, so this check keeps the viewer
		// sets and watch alive across signal updates.
		if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
			SightTracker.unwatchBlock(level, pos);
			// Drops viewer records, so a block placed later at this position starts with none.
			STATES.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
		}
		super.m_6810_(oldState, level, pos, newState, movedByPiston);
	}

	/** Keep track of who sees / who looks, then compute the authoritative signal. */
	private static void mutate(SightSource viewer, ServerLevel level, BlockPos pos, Boolean seen, Boolean lookedAt) {
		// Uses an immutable copy of the position, so the map key cannot change after insertion.
		BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
		ViewerSets st = STATES.computeIfAbsent(key, k -> new ViewerSets());

		Object vk = viewerKey(viewer);
		if (seen != null) {
			if (seen) st.seenBy.add(vk);
			else st.seenBy.remove(vk);
		}
		if (lookedAt != null) {
			if (lookedAt) st.lookedAtBy.add(vk);
			else st.lookedAtBy.remove(vk);
		}

		applySignal(level, pos, st);
		// The entry is removed only once both sets are empty. The signal has already been set to 0
		// by then, so the map holds only blocks that have viewers.
		if (st.seenBy.isEmpty() && st.lookedAtBy.isEmpty()) STATES.remove(key);
	}

	private static void applySignal(ServerLevel level, BlockPos pos, ViewerSets st) {
		BlockState current = level.m_8055_(pos);
		// Skipped if the block has been replaced, since setting POWER on another block would
		// throw.
		if (!(current.m_60734_() instanceof ObserverBlock)) return;
		// Looking takes priority. One viewer looking plus two only seeing gives 15.
		int target = !st.lookedAtBy.isEmpty() ? SIGNAL_LOOKED_AT
			: (!st.seenBy.isEmpty() ? SIGNAL_SEEN : 0);
		// Writes only on change, avoiding a block update on every callback. Flag 3 updates
		// neighbours and sends the change to clients.
		if (current.m_61143_(POWER) != target)
			level.m_7731_(pos, current.m_61124_(POWER, target), 3);
	}

	/** Stable key for a viewer - entities by UUID, blocks by position. */
	private static Object viewerKey(SightSource s) {
		// Entities are keyed by UUID and blocks by position. Any other source falls back to the
		// object itself.
		if (s.asPlayer() != null) return s.asPlayer().m_20148_();
		if (s.asLivingEntity() != null) return s.asLivingEntity().m_20148_();
		if (s.asBlockPos() != null) return s.asBlockPos();
		return s;
	}

	private static final class ViewerSets {
		final Set<Object> seenBy = new HashSet<>();
		final Set<Object> lookedAtBy = new HashSet<>();
	}

	/**
	 * equals and hashCode compare dimension and position, matching the record's components.
	 */
	private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
		@Override public boolean equals(Object o) {
			return o instanceof BlockKey b && b.dim.equals(dim) && b.pos.equals(pos);
		}
		@Override public int hashCode() { return Objects.hash(dim, pos); }
	}

}
