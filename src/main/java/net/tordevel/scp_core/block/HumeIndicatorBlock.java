package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.tordevel.scp_core.hume.HumeManager;

import org.joml.Vector3f;

/**
 * A hume indicator block. Particles are emitted around it scaled by the
 * Hume detected at its position. Density and color change with Hume.
 */
public class HumeIndicatorBlock extends Block {

	/**
	 * 4 ticks between checks, so about five checks per second at the normal 20 ticks per second.
	 */
	public static final int TICK_INTERVAL = 4;
	/** Particles emitted per check at 100 Hume. Scales linearly. */
	public static final int PARTICLES_PER_100_HUME = 12;
	/** Cap so nothing turns the server into a particle cannon. */
	public static final int MAX_PARTICLES_PER_TICK = 24;

	public HumeIndicatorBlock() {
		super(BlockBehaviour.Properties.m_284310_()
			.m_284180_(MapColor.f_283933_)
			.m_60913_(2.0F, 6.0F)
			.m_60953_(s -> 4)
			.m_60999_()
		);
	}

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		// Starts the tick chain on the server side only. Every later tick is scheduled again from
		// the tick method itself.
		if (!level.f_46443_) level.m_186460_(pos, this, TICK_INTERVAL);
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		int hume = HumeManager.getHume(level, pos);
		int baseline = HumeManager.getBaseline(level.m_46472_());

		// 12 per 100 Hume, with integer division: 100 gives 12, 150 gives 18, 8 gives 0. 250 would
		// give 30 and is capped to 24. Negative Hume gives 0.
		int count = Math.min(MAX_PARTICLES_PER_TICK, Math.max(0, hume * PARTICLES_PER_100_HUME / 100));
		if (count > 0) emit(level, pos, hume, baseline, count, random);
		// Rescheduled even when nothing was emitted, so the block keeps checking after Hume drops
		// to zero.
		level.m_186460_(pos, this, TICK_INTERVAL);
	}

	private static void emit(ServerLevel level, BlockPos pos, int hume, int baseline, int count, RandomSource r) {
		// t reaches 1 at 1000 Hume, so 500 Hume gives 0.5.
		float t = Math.max(0F, Math.min(1F, hume / 1000F));

		// Color: bluish at low hume, shifting to red as hume rises above the baseline.
		float warmth = (float)hume / Math.max(1, baseline);
		// The baseline is floored to 1 to avoid dividing by zero. Red runs from 0.4 at warmth 0 to
		// 0.7 at warmth 1 and 1.0 at warmth 2 or more. Blue runs from 0.6 at warmth 0 down to 0.1
		// at warmth 1 or more.
		float rC = clamp01(0.4F + 0.6F * Math.min(2F, warmth) * 0.5F);
		float gC = clamp01(0.15F * t);
		float bC = clamp01(0.5F * (1F - Math.min(1F, warmth)) + 0.1F);

		Vector3f color = new Vector3f(rC, gC, bC);
		// Particle size runs from 0.8 up to 1.4.
		float scale = 0.8F + 0.6F * t;
		DustParticleOptions options = new DustParticleOptions(color, scale);

		double cx = pos.m_123341_() + 0.5D;
		double cy = pos.m_123342_() + 0.5D;
		double cz = pos.m_123343_() + 0.5D;

		for (int i = 0; i < count; i++) {
			// Offsets stay within ±0.45 of the centre, which keeps particles inside the block's
			// cube.
			double ox = (r.m_188500_() - 0.5D) * 0.9D;
			double oy = (r.m_188500_() - 0.5D) * 0.9D;
			double oz = (r.m_188500_() - 0.5D) * 0.9D;
			level.m_8767_(options,
				cx + ox, cy + oy, cz + oz,
				1, 0D, 0.02D, 0D, 0D);
		}
	}

	private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

}
