/*
 * Keeps one shared map from block type to the fraction of heat it stops, and uses it to scale heat
 * between two positions. register clamps a strength into 0..1 and stores it under the block,
 * replacing any earlier entry. lookup and isInsulator read the same map and accept a null block.
 * computeAttenuation samples evenly spaced cells on the straight line between two positions and
 * multiplies the pass-through fractions of the registered blocks it finds. Blocks must be
 * registered before the lookups that should see them, since every method reads the same live map.
 */
package net.tordevel.scp_core.temperature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registry of blocks that <em>attenuate</em> heat propagation through them.
 *
 * <p>Strength is the fraction of heat a block stops:
 * <ul>
 *   <li>{@code 0.0} — lets all heat through</li>
 *   <li>{@code 1.0} — fully opaque to heat</li>
 * </ul>
 *
 * <p>Multiple insulators along a path multiply: each one passes
 * {@code 1 - strength} of what reaches it, so a path through 3 blocks of
 * strength {@code 0.7} transmits {@code 0.3³ = 0.027}.
 *
 * <ul>
 *   <li>{@link #register(Block, double)} — exact block insulator-strength</li>
 *   <li>{@link #unregister(Block)}</li>
 *   <li>{@link #registerDefaults()} — built-in tuning</li>
 * </ul>
 *
 * <h3>Path walking</h3>
 * Face-adjacent pairs (Manhattan distance of at most 1) return {@code 1.0}
 * immediately; only pairs further apart walk the path between them.
 */
public final class Insulators {

    /** Block + the fraction of heat it stops. 0.0 = no insulation, 1.0 = blocks all heat. */
    public record Insulator(Block block, double strength) {}

    /**
     * Thread-safe map holding at most one Insulator per block. register and unregister write it;
     * computeAttenuation, lookup and SealedAreaScan read it.
     */
    private static final ConcurrentMap<Block, Insulator> REGISTRY = new ConcurrentHashMap<>();

    /** Transmission at or below which the path is treated as fully blocked. */
    private static final double NEGLIGIBLE_ATTENUATION = 1e-3;

    private Insulators() {}

    // ─── Registration ──────────────────────────────────────────────────────

    public static Insulator register(Block block, double strength) {
        // Clamps into 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0; this keeps every pass-through
        // factor 1 - strength within 0..1.
        Insulator ins = new Insulator(block, Math.max(0.0, Math.min(1.0, strength)));
        // Replaces any earlier entry for the same block, so the last registration wins.
        REGISTRY.put(block, ins);
        // The returned record holds the clamped strength, not the value passed in.
        return ins;
    }

    /**
     * Removing a block that was never registered does nothing.
     */
    public static void unregister(Block block) { REGISTRY.remove(block); }

    public static boolean isInsulator(Block block) {
        // The null check comes first because ConcurrentHashMap throws on a null key.
        return block != null && REGISTRY.containsKey(block);
    }

    public static Insulator lookup(Block block) {
        // Returns null for a null block or an unregistered one, so callers must treat null as no
        // insulation.
        return block == null ? null : REGISTRY.get(block);
    }

    // ─── Propagation API ──────────────────────────────────────────────────

    /**
     * Total transmission factor along the discretised path from {@code from}
     * to {@code to} (basically: how much heat actually reaches {@code to} from
     * a source at {@code from}). Multiplies {@code 1 - strength} of each
     * non-end sample; samples that aren't registered contribute {@code 1.0}.
     *
     * <p><b>Adjacent fast path:</b> when {@code from} and {@code to} are the
     * same block or face-adjacent, returns {@code 1.0} without walking.
     */
    static double computeAttenuation(Level level, BlockPos from, BlockPos to) {
        // A null level cannot be sampled, and with an empty registry every sample would contribute
        // 1.0 anyway, so both cases skip the walk and report full transmission.
        if (REGISTRY.isEmpty() || level == null) return 1.0;        // common case: no insulators
        // Integer offsets from source to destination; they drive both the adjacency test and the
        // per-step increments below.
        int dx = to.m_123341_() - from.m_123341_();
        int dy = to.m_123342_() - from.m_123342_();
        int dz = to.m_123343_() - from.m_123343_();
        // This uses Manhattan distance, not Euclidean: a diagonal neighbour at offset (1,1,0) sums
        // to 2 and is not taken by this shortcut.
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) <= 1) {
            // Adjacent path — no intermediate blocks to pass through.
            return 1.0;
        }
        // Euclidean length of the offset, computed in double so that squaring large offsets cannot
        // overflow int; it sets how many samples the walk takes.
        double len = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
        // Math.max keeps steps at 1 or more, so the divisions below never divide by zero.
        int steps = Math.max(1, Mth.m_14165_(len));
        // Per-step increment on each axis: sample i lies at from + i·(sx,sy,sz), and i = steps
        // lands exactly on to. For example, offset (4,0,0) with 4 steps gives sx = 1.0 and samples
        // x+1, x+2 and x+3.
        double sx = dx / (double) steps;
        double sy = dy / (double) steps;
        double sz = dz / (double) steps;

        // One mutable position is reused for every sample instead of allocating a new one per
        // step; it is only read in the iteration that sets it.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Packed key of the last cell counted, so consecutive samples that round into the same
        // cell count it only once. Long.MIN_VALUE only marks that no cell has been counted yet.
        long lastPacked = Long.MIN_VALUE;
        // Running product of pass-through fractions, starting at full transmission.
        double attenuation = 1.0;

        // Source = i=0, destination = i=steps. Skip both endpoints.
        for (int i = 1; i < steps; i++) {
            // Because both ends are skipped, and so is any sample that rounds onto one of them, an
            // insulator standing at the source or destination itself never attenuates its own path.
            int cx = Mth.m_14107_(from.m_123341_() + sx * i + 0.5);
            int cy = Mth.m_14107_(from.m_123342_() + sy * i + 0.5);
            int cz = Mth.m_14107_(from.m_123343_() + sz * i + 0.5);
            // Points the shared cursor at this sample's cell before packing it and reading its
            // block state.
            cursor.m_122178_(cx, cy, cz);
            long packed = cursor.m_121878_();
            // Comparing packed longs avoids building BlockPos objects. A repeat of the previous
            // cell is skipped so that adjacent samples inside one cell do not multiply it in
            // twice.
            if (packed == lastPacked || packed == from.m_121878_() || packed == to.m_121878_()) continue;
            // Recorded only for cells that pass the checks, so the repeat test always compares
            // against the last counted cell.
            lastPacked = packed;
            // Reads the block state at the cursor and looks its block up directly in the map;
            // unregistered blocks yield null and leave the product unchanged.
            Insulator ins = REGISTRY.get(level.m_8055_(cursor).m_60734_());
            if (ins == null) continue;
            // Each insulator passes 1 - strength of what reaches it: strengths 0.7 then 0.5 leave
            // 0.3 × 0.5 = 0.15.
            attenuation *= (1.0 - ins.strength);
            // Stops early and reports exactly zero once almost nothing gets through. Three cells
            // of strength 0.95 give about 0.05³ ≈ 0.000125, and one cell of strength 1.0 gives 0
            // at once.
            if (attenuation <= NEGLIGIBLE_ATTENUATION) return 0.0;  // hard block
        }
        // Always within 0..1 because each factor is; the result is 1.0 when no registered block
        // lay between the ends.
        return attenuation;
    }

    // ─── Built-in default tuning ──────────────────────────────────────────

    public static void registerDefaults() {
        // Built-in strengths, all between 0.3 and 1.0. Each call goes through register, so running
        // this after custom registrations overwrites any block listed here, and running it twice
        // leaves the same values.
        register(Blocks.f_50041_, 0.7);
        register(Blocks.f_50042_, 0.7);
        register(Blocks.f_50096_, 0.7);
        register(Blocks.f_50097_, 0.7);
        register(Blocks.f_50098_, 0.7);
        register(Blocks.f_50099_, 0.7);
        register(Blocks.f_50100_, 0.7);
        register(Blocks.f_50101_, 0.7);
        register(Blocks.f_50102_, 0.7);
        register(Blocks.f_50103_, 0.7);
        register(Blocks.f_50104_, 0.7);
        register(Blocks.f_50105_, 0.7);
        register(Blocks.f_50106_, 0.7);
        register(Blocks.f_50107_, 0.7);
        register(Blocks.f_50108_, 0.7);
        register(Blocks.f_50109_, 0.7);
        // Entries at 0.95 pass 5% each, so two in a row already cut the heat to 0.0025 of its
        // value.
        register(Blocks.f_50542_, 0.95);
        register(Blocks.f_50543_, 0.95);
        register(Blocks.f_50544_, 0.95);
        register(Blocks.f_50545_, 0.95);
        register(Blocks.f_50494_, 0.95);
        register(Blocks.f_50495_, 0.95);
        register(Blocks.f_50496_, 0.95);
        register(Blocks.f_50497_, 0.95);
        register(Blocks.f_50498_, 0.95);
        register(Blocks.f_50499_, 0.95);
        register(Blocks.f_50500_, 0.95);
        register(Blocks.f_50501_, 0.95);
        register(Blocks.f_50502_, 0.95);
        register(Blocks.f_50503_, 0.95);
        register(Blocks.f_50504_, 0.95);
        register(Blocks.f_50505_, 0.95);
        register(Blocks.f_50069_, 0.7);
        register(Blocks.f_50652_, 0.7);
        register(Blocks.f_50079_, 0.7);
        register(Blocks.f_50470_, 0.7);
        register(Blocks.f_50222_, 0.75);
        register(Blocks.f_50223_, 0.75);
        register(Blocks.f_50224_, 0.7);
        register(Blocks.f_50225_, 0.75);
        register(Blocks.f_50122_, 0.7);
        register(Blocks.f_50175_, 0.72);
        register(Blocks.f_50228_, 0.7);
        register(Blocks.f_50281_, 0.72);
        register(Blocks.f_50334_, 0.7);
        register(Blocks.f_50387_, 0.72);
        register(Blocks.f_152497_, 0.7);
        register(Blocks.f_152496_, 0.7);
        register(Blocks.f_152537_, 0.7);
        register(Blocks.f_152550_, 0.72);
        register(Blocks.f_152551_, 0.7);
        register(Blocks.f_152555_, 0.75);
        register(Blocks.f_152589_, 0.78);
        register(Blocks.f_152594_, 0.75);
        register(Blocks.f_152593_, 0.78);
        register(Blocks.f_152559_, 0.78);
        register(Blocks.f_152595_, 0.75);
        register(Blocks.f_220863_, 0.95);
        register(Blocks.f_50076_, 0.8);
        register(Blocks.f_50197_, 0.8);
        register(Blocks.f_50452_, 0.8);
        register(Blocks.f_50713_, 0.75);
        register(Blocks.f_50712_, 0.8);
        register(Blocks.f_220844_, 0.7);
        register(Blocks.f_220843_, 0.65);
        register(Blocks.f_50062_, 0.7);
        register(Blocks.f_50063_, 0.7);
        register(Blocks.f_50064_, 0.7);
        register(Blocks.f_50471_, 0.72);
        register(Blocks.f_50394_, 0.7);
        register(Blocks.f_50395_, 0.7);
        register(Blocks.f_50396_, 0.7);
        register(Blocks.f_50473_, 0.72);
        register(Blocks.f_50730_, 0.75);
        register(Blocks.f_50734_, 0.78);
        register(Blocks.f_50735_, 0.8);
        register(Blocks.f_50736_, 0.78);
        register(Blocks.f_50737_, 0.8);
        register(Blocks.f_50706_, 0.78);
        register(Blocks.f_50137_, 0.7);
        register(Blocks.f_50138_, 0.72);
        register(Blocks.f_152597_, 0.72);
        register(Blocks.f_50352_, 0.75);
        register(Blocks.f_50287_, 0.75);
        register(Blocks.f_50288_, 0.75);
        register(Blocks.f_50289_, 0.75);
        register(Blocks.f_50290_, 0.75);
        register(Blocks.f_50291_, 0.75);
        register(Blocks.f_50292_, 0.75);
        register(Blocks.f_50293_, 0.75);
        register(Blocks.f_50294_, 0.75);
        register(Blocks.f_50295_, 0.75);
        register(Blocks.f_50296_, 0.75);
        register(Blocks.f_50297_, 0.75);
        register(Blocks.f_50298_, 0.75);
        register(Blocks.f_50299_, 0.75);
        register(Blocks.f_50300_, 0.75);
        register(Blocks.f_50301_, 0.75);
        register(Blocks.f_50302_, 0.75);
        register(Blocks.f_50526_, 0.8);
        register(Blocks.f_50527_, 0.8);
        register(Blocks.f_50528_, 0.8);
        register(Blocks.f_50529_, 0.8);
        register(Blocks.f_50530_, 0.8);
        register(Blocks.f_50531_, 0.8);
        register(Blocks.f_50532_, 0.8);
        register(Blocks.f_50533_, 0.8);
        register(Blocks.f_50534_, 0.8);
        register(Blocks.f_50535_, 0.8);
        register(Blocks.f_50536_, 0.8);
        register(Blocks.f_50537_, 0.8);
        register(Blocks.f_50538_, 0.8);
        register(Blocks.f_50539_, 0.8);
        register(Blocks.f_50540_, 0.8);
        register(Blocks.f_50541_, 0.8);
        register(Blocks.f_50333_, 0.7);
        register(Blocks.f_50472_, 0.72);
        register(Blocks.f_50282_, 0.7);
        register(Blocks.f_50714_, 0.75);
        register(Blocks.f_50283_, 0.7);
        register(Blocks.f_50259_, 0.7);
        register(Blocks.f_50443_, 0.75);
        register(Blocks.f_50492_, 0.7);
        register(Blocks.f_50441_, 0.7);
        register(Blocks.f_50377_, 0.7);
        register(Blocks.f_50378_, 0.75);
        register(Blocks.f_50379_, 0.75);
        // Entries at 0.55 pass 45% each; two in a row transmit about 0.2.
        register(Blocks.f_50705_, 0.55);
        register(Blocks.f_50741_, 0.55);
        register(Blocks.f_50742_, 0.55);
        register(Blocks.f_50743_, 0.55);
        register(Blocks.f_50744_, 0.55);
        register(Blocks.f_50745_, 0.55);
        register(Blocks.f_220865_, 0.55);
        register(Blocks.f_271304_, 0.55);
        register(Blocks.f_244477_, 0.5);
        register(Blocks.f_244489_, 0.5);
        register(Blocks.f_50655_, 0.55);
        register(Blocks.f_50656_, 0.55);
        register(Blocks.f_49999_, 0.6);
        register(Blocks.f_50011_, 0.6);
        register(Blocks.f_50000_, 0.6);
        register(Blocks.f_50012_, 0.6);
        register(Blocks.f_50001_, 0.6);
        register(Blocks.f_50013_, 0.6);
        register(Blocks.f_50002_, 0.6);
        register(Blocks.f_50014_, 0.6);
        register(Blocks.f_50003_, 0.6);
        register(Blocks.f_50015_, 0.6);
        register(Blocks.f_50004_, 0.6);
        register(Blocks.f_50043_, 0.6);
        register(Blocks.f_220832_, 0.6);
        register(Blocks.f_220836_, 0.6);
        register(Blocks.f_271170_, 0.6);
        register(Blocks.f_271348_, 0.6);
        register(Blocks.f_50695_, 0.6);
        register(Blocks.f_50697_, 0.6);
        register(Blocks.f_50686_, 0.6);
        register(Blocks.f_50688_, 0.6);
        register(Blocks.f_50010_, 0.6);
        register(Blocks.f_50044_, 0.6);
        register(Blocks.f_50005_, 0.6);
        register(Blocks.f_50045_, 0.6);
        register(Blocks.f_50006_, 0.6);
        register(Blocks.f_50046_, 0.6);
        register(Blocks.f_50007_, 0.6);
        register(Blocks.f_50047_, 0.6);
        register(Blocks.f_50008_, 0.6);
        register(Blocks.f_50048_, 0.6);
        register(Blocks.f_50009_, 0.6);
        register(Blocks.f_50049_, 0.6);
        register(Blocks.f_220835_, 0.6);
        register(Blocks.f_220837_, 0.6);
        register(Blocks.f_271326_, 0.6);
        register(Blocks.f_271145_, 0.6);
        register(Blocks.f_50696_, 0.6);
        register(Blocks.f_50698_, 0.6);
        register(Blocks.f_50687_, 0.6);
        register(Blocks.f_50689_, 0.6);
        register(Blocks.f_256831_, 0.55);
        register(Blocks.f_256740_, 0.55);
        // Entries at 0.4 pass 60% each; two in a row pass 0.36.
        register(Blocks.f_50154_, 0.4);
        register(Blocks.f_50484_, 0.4);
        register(Blocks.f_50485_, 0.4);
        register(Blocks.f_50486_, 0.4);
        register(Blocks.f_50487_, 0.4);
        register(Blocks.f_50488_, 0.4);
        register(Blocks.f_220853_, 0.4);
        register(Blocks.f_271169_, 0.4);
        register(Blocks.f_244648_, 0.4);
        register(Blocks.f_50671_, 0.4);
        register(Blocks.f_50672_, 0.4);
        register(Blocks.f_50216_, 0.4);
        register(Blocks.f_50217_, 0.4);
        register(Blocks.f_50218_, 0.4);
        register(Blocks.f_50219_, 0.4);
        register(Blocks.f_50220_, 0.4);
        register(Blocks.f_50221_, 0.4);
        register(Blocks.f_220842_, 0.4);
        register(Blocks.f_271350_, 0.4);
        register(Blocks.f_244549_, 0.4);
        register(Blocks.f_50663_, 0.4);
        register(Blocks.f_50664_, 0.4);
        register(Blocks.f_50078_, 0.6);
        register(Blocks.f_50335_, 0.6);
        register(Blocks.f_50577_, 0.55);
        register(Blocks.f_50374_, 0.5);
        register(Blocks.f_50719_, 0.5);
        // These three entries at 1.0 make the running product zero, so any path through one of
        // them returns 0.0 straight away.
        register(Blocks.f_50075_, 1.0);
        register(Blocks.f_50166_, 1.0);
        register(Blocks.f_50376_, 1.0);
        register(Blocks.f_50074_, 0.9);
        register(Blocks.f_50721_, 0.95);
        register(Blocks.f_152504_, 0.85);
        register(Blocks.f_152503_, 0.85);
        register(Blocks.f_152502_, 0.85);
        register(Blocks.f_152501_, 0.85);
        register(Blocks.f_152571_, 0.85);
        register(Blocks.f_152510_, 0.85);
        register(Blocks.f_152509_, 0.85);
        register(Blocks.f_152508_, 0.85);
        register(Blocks.f_152507_, 0.85);
        register(Blocks.f_152598_, 0.9);
        register(Blocks.f_152600_, 0.85);
        register(Blocks.f_152599_, 0.8);
        register(Blocks.f_50268_, 0.85);
        register(Blocks.f_50090_, 0.9);
        register(Blocks.f_50060_, 0.8);
        register(Blocks.f_50330_, 0.7);
        register(Blocks.f_50353_, 0.7);
        register(Blocks.f_152490_, 0.75);
        register(Blocks.f_50080_, 0.9);
        register(Blocks.f_50723_, 0.9);
        // The lowest default, 0.3, passes 70% of the heat that reaches it.
        register(Blocks.f_50058_, 0.3);
        register(Blocks.f_152498_, 0.4);
        register(Blocks.f_50493_, 0.6);
        register(Blocks.f_50546_, 0.6);
        register(Blocks.f_152549_, 0.6);
        register(Blocks.f_50440_, 0.6);
        register(Blocks.f_50599_, 0.6);
        register(Blocks.f_50195_, 0.6);
        register(Blocks.f_220864_, 0.65);
        register(Blocks.f_152481_, 0.55);
        register(Blocks.f_50093_, 0.55);
        register(Blocks.f_49992_, 0.5);
        register(Blocks.f_49993_, 0.5);
        register(Blocks.f_49994_, 0.55);
        register(Blocks.f_50129_, 0.6);
        register(Blocks.f_50135_, 0.55);
        register(Blocks.f_50136_, 0.55);
        // Whatever its strength, every block registered here is also classed as a wall by
        // SealedAreaScan, which averages this strength into its insulation figure.
        register(Blocks.f_152544_, 0.6);
    }
}
