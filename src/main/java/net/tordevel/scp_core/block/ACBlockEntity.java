package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.tordevel.scp_core.registry.ModBlockEntities;
import net.tordevel.scp_core.temperature.SealedAreaScan;
import net.tordevel.scp_core.temperature.Temperature;
import net.tordevel.scp_core.temperature.TemperatureField;
import net.tordevel.scp_core.temperature.TemperatureManager;

/**
 * AC block entity. Owns the temperature-field for the sealed area
 * around it. Re-scans the sealed region every
 * {@link #WEAK_REFRESH_INTERVAL} ticks for a weak AC and every
 * {@link #STRONG_RESCAN_INTERVAL} ticks for a strong one.
 */
public class ACBlockEntity extends BlockEntity {

    /**
     * The target range is -50..100 with a default of 20. setTargetTemp clamps into this range.
     */
    public static final int DEFAULT_TARGET = 20;
    public static final int MIN_TARGET = -50;
    public static final int MAX_TARGET = 100;

    /** Ticks between re-scans. */
    public static final int STRONG_RESCAN_INTERVAL = 100; // 5 seconds
    /**
     * Both intervals are tested against the world's game time with a modulo.
     */
    public static final int WEAK_REFRESH_INTERVAL = 20; // 1 second

    /** Maximum number of blocks the sealed-area scan may cover. */
    public static final int MAX_SEALED_BLOCKS = 4096;

    private int targetTemp = DEFAULT_TARGET;

    /** The source key of the field we currently own (null if none).
     *  Used to remove the field on block removal. */
    private Object fieldSource;

    /** Whether the last scan was sealed. Drives the warning on
     *  right-click. */
    private boolean lastSealed = false;

    public ACBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AC.get(), pos, state);
    }

    public int getTargetTemp() { return targetTemp; }

    public boolean lastWasSealed() { return lastSealed; }

    /** Set the target, clamped. Re-applies the field immediately. */
    public void setTargetTemp(int t) {
        // Values outside the range are clamped, e.g. 105 becomes 100 and -60 becomes -50.
        this.targetTemp = Mth.m_14045_(t, MIN_TARGET, MAX_TARGET);
        // Marks the entity changed so the new target gets saved.
        this.m_6596_();
        refreshField();
    }

    /** Whether this AC is the weak variant. */
    private boolean isWeak() {
        // Read from the current block rather than saved data, so the weak flag always follows the
        // placed block.
        return this.m_58900_().m_60734_() instanceof ACBlock ac && ac.isWeak();
    }

    /** Perform the seal-scan around this AC and refresh the field.
     *  Called on load, on right-click adjustment and periodically by
     *  the block tick. */
    public void refreshField() {
        // Off a server level nothing is scanned or changed.
        if (!(f_58857_ instanceof ServerLevel sl)) return;

        // Remove any prior field from this block.
        Object key = sourceKey();
        // Removal uses the computed key, not fieldSource. Because the key depends only on
        // dimension and position, a field added before a reload is still found.
        TemperatureManager.removeFieldsBySource(key);
        fieldSource = null;

        // The scan is capped at MAX_SEALED_BLOCKS. A null result means no sealed area was found
        // within that limit.
        SealedAreaScan.Result area = SealedAreaScan.scan(sl, this.m_58899_(), MAX_SEALED_BLOCKS);
        if (area == null) {
            // Not sealed — refuse to apply.
            lastSealed = false;
            // The old field is already gone, so an unsealed room ends up with no field at all.
            return;
        }
        lastSealed = true;

        // Compute effective target. Strong AC: target IS the field's
        // absolute temp, no adaptation. Weak AC: lerp between target and
        // the outside temperature based on the room's average insulation.
        int fieldTemp;
        if (isWeak()) {
            // The outside temperature is sampled one block past the max corner on X.
            BlockPos outside = area.max().m_7918_(1, 0, 0);
            int exteriorTemp = TemperatureManager.getTemperature(sl, outside);
            // Insulation is clamped to 0..1. With target 20, outside 35 and insulation 0.8, the
            // field is 20*0.8 + 35*0.2 = 23.
            double eff = Math.max(0.0, Math.min(1.0, area.avgInsulation()));
            fieldTemp = (int) Math.round(targetTemp * eff + exteriorTemp * (1.0 - eff));
        } else {
            fieldTemp = targetTemp;
        }

        TemperatureField field =
            TemperatureField.builder()
                .inDimension(sl)
                .box(area.min(), area.max())
                .absolute(Temperature.clamp(fieldTemp))
                .source(key)
                .build();
        TemperatureManager.addField(field);
        // Recorded only once a field was actually added, so clearField removes nothing after an
        // unsealed scan.
        fieldSource = key;
    }

    /** Remove our field. Called on block removal. */
    public void clearField() {
        if (fieldSource != null) {
            TemperatureManager.removeFieldsBySource(fieldSource);
            fieldSource = null;
        }
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Pairs with markBlock in onLoad.
            TemperatureManager.unmarkBlock(this.f_58857_, this.m_58899_());
        }
        lastSealed = false;
    }

    public void serverTick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // The modulo on game time makes every AC of one variant refresh on the same ticks.
        long t = f_58857_.m_46467_();
        if (isWeak()) {
            // Weak AC — refresh every second so the leakage lerp
            // tracks neighbor temperature changes promptly.
            if (t % WEAK_REFRESH_INTERVAL == 0) refreshField();
        } else {
            // Strong AC — rescan every 5 seconds.
            if (t % STRONG_RESCAN_INTERVAL == 0) refreshField();
        }
    }

    /** The key we use as our field's source tag. Used by
     *  {@link TemperatureManager#removeFieldsBySource} to find our
     *  prior contributions when refresh fires. */
    private Object sourceKey() {
        // Dimension plus packed position gives one key per AC, and it is rebuilt identically after
        // a reload.
        return "ac_block:" + this.f_58857_.m_46472_().m_135782_() + "@" + this.m_58899_().m_121878_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Mark this block in the temperature manager's index.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Marked before the first refresh.
            net.tordevel.scp_core.temperature.TemperatureManager.markBlock(this.f_58857_, this.m_58899_());
            refreshField();
        }
    }

    @Override
    public void m_7651_() {
        // Remove any field we contributed + unmark the block.
        clearField();
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("targetTemp", targetTemp);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Without the key the default of 20 stays.
        if (tag.m_128441_("targetTemp")) targetTemp = tag.m_128451_("targetTemp");
    }
}
