package net.tordevel.scp_core.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.tordevel.scp_core.area.AreaCallbacks;
import net.tordevel.scp_core.area.WatchedAreaBlock;
import net.tordevel.scp_core.armor.ProtectionKinds;
import net.tordevel.scp_core.armor.ProtectionRegistry;

/**
 * Gas hazard block. Within {@link #RANGE} blocks of the block, living
 * entities without protection take {@link #DAMAGE_PER_HIT} damage every
 * {@link #TICK_INTERVAL} ticks.
 *
 * <p><b>Protection check:</b> an entity is "protected" if its helmet
 * slot has a stack with {@link ProtectionKinds#GAS_MASK GAS_MASK}
 * protection ≥ {@link #REQUIRED_PROTECTION}. The check runs on every
 * hit, so removing the mask inside the cloud starts the damage.</p>
 */
public class GasHazardBlock extends Block implements WatchedAreaBlock {

    /**
     * An unprotected entity within 10 blocks takes 1 damage every 10 ticks.
     */
    public static final double RANGE = 10.0;
    public static final String ZONE = "gas";
    public static final float DAMAGE_PER_HIT = 1.0f;
    public static final int TICK_INTERVAL = 10;
    public static final int REQUIRED_PROTECTION = 1;

    /**
     * One shared instance serves every gas block, and each block registers it with AreaTracker
     * under its own position.
     */
    public static final AreaCallbacks CALLBACKS = AreaCallbacks.builder()
            .zone(ZONE, RANGE)
            .entityFilter(e -> {
                // Creative + spectator players are not affected.
                if (!(e instanceof LivingEntity le)) return false;
                if (le instanceof Player pl
                        && (pl.m_7500_() || pl.m_5833_())) return false;
                return true;
            })
            .tickInterval(TICK_INTERVAL)
            .whileInside(ZONE, (entity, zoneId, source) -> {
                // Entities that are no longer alive are skipped.
                if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;
                // Only the head slot counts. A GAS_MASK value on other armor is ignored here,
                // unlike in getTotalProtection.
                int prot = ProtectionRegistry.getSlotProtection(
                        le, EquipmentSlot.HEAD, ProtectionKinds.GAS_MASK);
                // Any GAS_MASK value of 1 or more stops the damage.
                if (prot >= REQUIRED_PROTECTION) return;
                le.m_6469_(le.m_269291_().m_269425_(), DAMAGE_PER_HIT);
            })
            .build();

    public GasHazardBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283916_)
                .m_60913_(2.5F, 6.0F)
                .m_60953_(s -> 3)
                .m_60999_());
    }

    @Override
    public AreaCallbacks areaCallbacks() { return CALLBACKS; }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                       BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Only server levels are watched, so clients never run the hazard.
        if (level instanceof ServerLevel) {
            net.tordevel.scp_core.area.AreaTracker.watchBlock(level, pos, CALLBACKS);
        }
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos,
                       BlockState newState, boolean movedByPiston) {
        // Unwatches only when the block type changes, so state-only updates keep the watch.
        if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_())) {
            net.tordevel.scp_core.area.AreaTracker.unwatchBlock(level, pos);
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }
}
