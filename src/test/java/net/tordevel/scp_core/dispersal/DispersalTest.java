/*
 * Exercises DispersalManager, which sends an effect from a point to listeners subscribed at block
 * positions, attached to entities, or found as blocks that implement DispersalListener when their
 * chunk loads. The first test checks range, falloff, the falloff flag, occlusion modes, per-level
 * separation, a throwing listener and unloaded chunks; the other two drive items and blocks
 * through the hosted game and check the damage they deal.
 */
package net.tordevel.scp_core.dispersal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.entity.DispersalArrowEntity;
import net.tordevel.scp_core.entity.HollowCreeperEntity;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.registry.ModBlocks;
import net.tordevel.scp_core.registry.ModItems;

class DispersalTest extends HostTest {

    /** A listener another mod might anchor to a block or an entity. */
    static class Catcher implements DispersalListener {
        final List<DispersalEvent> got = new ArrayList<>();

        @Override public boolean listensFor(DispersalEffect effect) { return effect == DispersalEffects.SALT; }
        @Override public void onDispersed(DispersalEvent event) { got.add(event); }

        /**
         * Removes the oldest event, so successive calls read events in arrival order and shrink
         * got.
         */
        double last() { return got.remove(0).strength(); }
    }

    /** A block another mod might make a listener; the manager finds it when its chunk loads. */
    static class Font extends Block implements DispersalListener {
        final List<BlockPos> got = new ArrayList<>();

        Font() { super(BlockBehaviour.Properties.m_284310_()); }

        @Override public boolean listensFor(DispersalEffect effect) { return true; }
        @Override public void onDispersed(DispersalEvent event) { got.add(event.listenerPos()); }
    }

    private Villager villagerAt(double x, double z) {
        Villager v = EntityType.VILLAGER.m_20615_(level);
        v.m_7678_(x, -60, z, 0F, 0F);
        level.m_7967_(v);
        return v;
    }

    private <T extends Entity> T only(Class<T> type) {
        List<T> found = level.m_6443_(type, player.m_20191_().m_82400_(32), e -> true);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    @Test
    void disperseReachesListenersInRangeWithFalloffAndEachOcclusionMode() {
        Vec3 center = new Vec3(0.5, -59.5, 0.5);
        BlockPos anchor = new BlockPos(0, -60, 4);
        // broken throws from onDispersed, yet block and entity still receive events, so one
        // failing listener does not stop the rest.
        Catcher block = new Catcher(), entity = new Catcher(), far = new Catcher(), broken = new Catcher() {
            @Override public void onDispersed(DispersalEvent event) { throw new IllegalStateException("boom"); }
        };
        DispersalManager.subscribeBlock(level, new BlockPos(0, -60, -1), broken);
        DispersalManager.subscribeBlock(level, anchor, block);
        // far sits 9 blocks from the centre, past radius 8, and is also subscribed in another
        // level at the anchor; it must never fire.
        DispersalManager.subscribeBlock(level, new BlockPos(0, -60, 9), far);
        DispersalManager.subscribeBlock(game.server.m_129880_(Level.f_46429_), anchor, far);
        Villager v = villagerAt(-2.5, 0.5);
        DispersalManager.subscribeEntity(v, entity);
        Font font = new Font();
        level.m_7731_(new BlockPos(0, -60, 6), font.m_49966_(), 3);
        // Strength falls off as 1 minus distance over radius: the anchor is 4 away, giving 0.5,
        // and the villager about 3.04 away, giving about 0.62.
        double villagerStrength = 1 - Math.hypot(3, 0.475) / 8;

        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, "src");
        DispersalEvent e = block.got.get(0);
        assertEquals(anchor, e.listenerPos());
        assertEquals("src", e.source());
        assertEquals(0.5, block.last(), 1e-9);
        assertEquals(villagerStrength, entity.last(), 1e-9);
        assertTrue(far.got.isEmpty());
        // HOLY_WATER adds nothing because Catcher listens for SALT only; passing false then gives
        // full strength 1.0 to both.
        DispersalManager.disperse(DispersalEffects.HOLY_WATER, level, center, 8, true, null);
        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, false, null);
        assertEquals(1.0, block.last());
        assertEquals(1.0, entity.last());

        level.m_7731_(new BlockPos(0, -60, 2), Blocks.f_50069_.m_49966_(), 3);
        // block.got is empty after the last() calls, so counts step from 0: NONE and OCCLUDERS
        // both pass the block at z 2, which is not yet an occluder.
        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null, Occlusion.NONE);
        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null, Occlusion.OCCLUDERS);
        assertEquals(2, block.got.size());
        DispersalManager.addOccluder(Blocks.f_50080_);
        try {
            DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null, Occlusion.OCCLUDERS);
            assertEquals(3, block.got.size());
            // EVERYTHING stops at the block at z 2, and once an occluder replaces it OCCLUDERS
            // stops too; the villager's path is clear, so entity reaches 5.
            DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null, Occlusion.EVERYTHING);
            assertEquals(3, block.got.size());
            level.m_7731_(new BlockPos(0, -60, 2), Blocks.f_50080_.m_49966_(), 3);
            DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null, Occlusion.OCCLUDERS);
            assertEquals(3, block.got.size());
            assertEquals(5, entity.got.size());
        } finally {
            DispersalManager.removeOccluder(Blocks.f_50080_);
        }

        v.m_146870_();
        // With the chunk unloaded and the villager gone no count moves; Font is found only after
        // the chunk loads again, though it was placed before every earlier dispersal.
        level.unloadChunk(0, 0);
        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null);
        assertEquals(3, block.got.size());
        assertEquals(5, entity.got.size());
        assertTrue(font.got.isEmpty());
        level.getChunk(0, 0);
        DispersalManager.disperse(DispersalEffects.SALT, level, center, 8, true, null);
        assertEquals(List.of(new BlockPos(0, -60, 6)), font.got);
        assertSame(DispersalEffects.SALT, DispersalEffects.register("scp_core", "salt"));
    }

    @Test
    void holyWaterGrenadeLandsAndPulsesOnAHollowCreeper() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOLLOW_CREEPER_SPAWN_EGG.get()));
        // Places the spawn egg's creeper on the block at (0, -61, 4), where it stands at full
        // health 20.
        game.client.useItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, -60, 4.5), Direction.UP, new BlockPos(0, -61, 4), false));
        game.tick();
        HollowCreeperEntity creeper = only(HollowCreeperEntity.class);
        assertEquals(new Vec3(0.5, -60, 4.5), creeper.m_20182_());
        assertEquals(20F, creeper.m_21223_());

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOLY_WATER_GRENADE.get(), 2));
        game.client.f_91074_.m_146926_(45F);
        game.tick();
        game.client.useItem(InteractionHand.MAIN_HAND);
        game.tick();
        // Throwing uses one of the two grenades; the loop then waits up to ten ticks for the arrow
        // to land between the player and the creeper.
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        DispersalArrowEntity arrow = only(DispersalArrowEntity.class);
        for (int i = 0; i < 10 && !arrow.isInGround(); i++) game.tick();
        assertTrue(arrow.isInGround());
        Vec3 at = arrow.m_20182_();
        assertEquals(-60, at.f_82480_, 1e-6);
        assertTrue(at.f_82481_ > 1 && at.f_82481_ < 4, at.toString());
        // The landing pulse deals 6 times the falloff strength, with radius 6 measured from a
        // point above the creeper's feet.
        double strength = 1 - at.m_82554_(new Vec3(0.5, -60 + 0.85, 4.5)) / 6;
        assertEquals(20 - 6 * strength, creeper.m_21223_(), 1e-4);

        // Further pulses keep hurting it over the next 60 ticks, and the arrow is gone 400 ticks
        // after landing.
        game.tick(60);
        assertTrue(creeper.m_21223_() < 20 - 6 * strength - 1);
        game.tick(340);
        assertTrue(arrow.m_213877_());
    }

    @Test
    void gasHazardHurtsUnprotectedEntitiesInRangeOnly() {
        level.m_7731_(new BlockPos(5, -60, 0), ModBlocks.GAS_HAZARD.get().m_49966_(), 3);
        // bare and masked are both 5 blocks from the hazard and away is 12.
        Villager bare = villagerAt(5.5, 5.5), masked = villagerAt(5.5, -4.5), away = villagerAt(17.5, 0.5);
        masked.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.DEBUG_HELMET.get()));
        // Forty ticks cost the bare villager and the player 4 health; the helmet keeps masked at
        // full.
        game.tick(40);
        assertEquals(16F, bare.m_21223_());
        assertEquals(16F, player.m_21223_());
        assertEquals(20F, masked.m_21223_());
        assertEquals(20F, away.m_21223_());

        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.DEBUG_HELMET.get()));
        masked.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        // Swapping the helmet moves the protection: in 30 more ticks the player keeps 16 while
        // masked and bare each lose 3.
        game.tick(30);
        assertEquals(16F, player.m_21223_());
        assertEquals(17F, masked.m_21223_());
        assertEquals(13F, bare.m_21223_());
    }
}
