/*
 * Holds temperature-driven block reactions in a copy-on-write list. find walks the list in
 * registration order and returns the first reaction whose source block equals the state's block
 * and whose half-open range contains the temperature. isReactive checks only the source block. The
 * effect of a reaction may be null, so callers need to check it before running it.
 */
package net.tordevel.scp_core.temperature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Temperature-driven block reactions. Each registered reaction maps a source block to a
 * result block when the temperature falls in {@code [min, max)}, with an optional effect.
 */
public final class BlockReactions {

    @FunctionalInterface
    public interface Effect {
        void run(ServerLevel level, BlockPos pos);
    }

    public record Reaction(Block source, int min, int max, Block result, Effect effect) {
        public boolean matches(int temperature) {
            // The range is half-open: min is included and max is excluded. A range of [39,
            // Integer.MAX_VALUE) therefore matches 39 but never Integer.MAX_VALUE itself.
            return temperature >= min && temperature < max;
        }
    }

    /**
     * The copy-on-write list lets register run while find or isReactive is iterating, at the cost
     * of copying the array on each add.
     */
    private static final List<Reaction> REACTIONS = new CopyOnWriteArrayList<>();

    private BlockReactions() {}

    public static Reaction register(Block source, int min, int max, Block result) {
        // The short form stores a null effect.
        return register(source, min, max, result, null);
    }

    public static Reaction register(Block source, int min, int max, Block result, Effect effect) {
        Reaction r = new Reaction(source, min, max, result, effect);
        REACTIONS.add(r);
        return r;
    }

    public static List<Reaction> all() {
        // Returns an unmodifiable snapshot, so later registrations do not show up in it.
        return List.copyOf(REACTIONS);
    }

    public static Reaction find(BlockState state, int temperature) {
        Block b = state.m_60734_();
        for (Reaction r : REACTIONS) {
            if (r.source.equals(b) && r.matches(temperature)) {
                return r;
            }
        }
        // Null means no reaction applies for this block at this temperature.
        return null;
    }

    public static boolean isReactive(Block block) {
        for (Reaction r : REACTIONS) {
            if (r.source.equals(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default reactions; the first matching reaction for a block and temperature wins.
     */
    public static void registerDefaults() {
        // The source turns into f_50126_ only below -15, while the reverse at the third register
        // needs -11 or more. At -15 through -12, neither reaction matches.
        register(Blocks.f_49990_, Integer.MIN_VALUE, -15, Blocks.f_50126_);

        // Same source as above, so for f_49990_ the list order decides which match wins; the two
        // ranges do not overlap. The effect is centred on the block by adding 0.5 to each
        // coordinate.
        register(Blocks.f_49990_, 39, Integer.MAX_VALUE, Blocks.f_50016_,
            (level, pos) -> level.m_8767_(ParticleTypes.f_123796_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                8, 0.3, 0.3, 0.3, 0.05));

        register(Blocks.f_50126_, -11, Integer.MAX_VALUE, Blocks.f_49990_);

        // f_49991_ changes below 30 and f_50080_ changes back only at 80 or more, so from 30 to 79
        // both blocks stay as they are.
        register(Blocks.f_49991_, Integer.MIN_VALUE, 30, Blocks.f_50080_);

        register(Blocks.f_50080_, 80, Integer.MAX_VALUE, Blocks.f_49991_);
    }
}
