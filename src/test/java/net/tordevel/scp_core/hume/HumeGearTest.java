/*
 * Uses the Hume gear items through the client and reads results back through HumeManager, the
 * action bar and sent particles. The generator adds a field when placed, toggles between draining
 * and raising on right-click and takes its field away when broken; the indicator sends dust
 * particles, the stick reports the Hume at the player, and the reality anchor throws an arrow
 * whose field fades until the arrow is discarded.
 */
package net.tordevel.scp_core.hume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.block.HumeGeneratorBlock;
import net.tordevel.scp_core.entity.HumeFieldArrowEntity;
import net.tordevel.scp_core.registry.ModBlocks;
import net.tordevel.scp_core.registry.ModItems;

class HumeGearTest extends HostTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    private InteractionResult rightClick(BlockPos pos) {
        return game.client.useItemOn(MAIN, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private String actionBar() {
        return game.client.f_91065_.overlayMessage().getString();
    }

    private List<ServerLevel.SentParticle> dust() {
        return level.sentParticles.stream().filter(p -> p.options() instanceof DustParticleOptions).toList();
    }

    @Test
    void theGeneratorDrainsTogglesToRaisingAndTakesItsFieldWhenBroken() {
        player.m_21008_(MAIN, new ItemStack(ModItems.HUME_GENERATOR_ITEM.get()));
        BlockPos gen = new BlockPos(2, -60, 0);
        rightClick(gen.m_7495_());
        game.tick();
        assertTrue(level.m_8055_(gen).m_60713_(ModBlocks.HUME_GENERATOR.get()));
        // Draining lowers Hume by 10 at the generator and by 5 four blocks out, against the 32
        // left once it is broken.
        assertEquals(22, HumeManager.getHume(level, gen));
        assertEquals(27, HumeManager.getHume(level, gen.m_7918_(4, 0, 0)));

        assertEquals(InteractionResult.SUCCESS, rightClick(gen));
        // Three ticks let the toggle and its action bar message arrive; raising gives 32 plus 10.
        game.tick(3);
        assertFalse(level.m_8055_(gen).m_61143_(HumeGeneratorBlock.DRAINING));
        assertEquals(42, HumeManager.getHume(level, gen));
        assertEquals("Hume Generator: RAISING (+10 over 8b)", actionBar());

        level.m_7731_(gen, Blocks.f_50016_.m_49966_(), 3);
        assertEquals(32, HumeManager.getHume(level, gen));
    }

    @Test
    void theIndicatorShowsDustByHumeEveryFourTicks() {
        player.m_21008_(MAIN, new ItemStack(ModItems.HUME_INDICATOR_ITEM.get()));
        BlockPos at = new BlockPos(0, -60, 2);
        rightClick(at.m_7495_());
        game.tick();
        level.sentParticles.clear();
        // Eight ticks hold two indicator checks.
        game.tick(8);
        assertEquals(6, dust().size()); // 32 Hume: 3 a check
        for (ServerLevel.SentParticle p : dust()) {
            // Every dust particle stays within 0.45 of the indicator block's centre on each axis.
            assertTrue(Math.abs(p.x() - 0.5) <= 0.45 && Math.abs(p.y() + 59.5) <= 0.45 && Math.abs(p.z() - 2.5) <= 0.45);
        }
        HumeManager.addField(HumeField.builder().at(level, at).sphere(1).delta(800).build());
        level.sentParticles.clear();
        // Four ticks hold one check, which now sends 24 particles for the raised Hume.
        game.tick(4);
        assertEquals(24, dust().size());
        assertEquals(1.0F, ((DustParticleOptions) dust().get(0).options()).m_252837_().x);
    }

    @Test
    void theStickPutsTheHumeWhereThePlayerStandsIntoTheActionBar() {
        player.m_21008_(MAIN, new ItemStack(ModItems.HUME_STICK.get()));
        // A radius 2 field carried by the player lowers the 32 by 7, giving the 25 in the message.
        HumeManager.addField(HumeField.builder().on(player).sphere(2).delta(-7).build());
        assertEquals(InteractionResult.SUCCESS, game.client.useItem(MAIN));
        game.tick(3);
        assertEquals("Hume: 25 (overworld baseline 32, max 1000)", actionBar());
    }

    @Test
    void theAnchorThrowsAnArrowThatHoldsAFadingFieldWhereItLands() {
        HumeManager.setBaseline(Level.f_46428_, 500);
        player.m_21008_(MAIN, new ItemStack(ModItems.SCRANTON_REALITY_ANCHOR.get(), 2));
        player.m_146926_(30F);
        assertEquals(InteractionResult.SUCCESS, game.client.useItem(MAIN));
        game.tick();
        assertEquals(1, player.m_21120_(MAIN).m_41613_());
        HumeFieldArrowEntity arrow = level.m_6443_(HumeFieldArrowEntity.class, new AABB(-9, -64, -9, 9, -50, 9), e -> true).get(0);
        for (int i = 0; i < 40 && !arrow.isInGround(); i++) game.tick();
        assertTrue(arrow.isInGround());
        assertTrue(arrow.m_20189_() > 2, "flew ahead");
        BlockPos at = arrow.m_20183_();
        // Where the arrow lands the field pulls 500 down to 200, and 16 blocks away to 350.
        assertEquals(200, HumeManager.getHume(level, at));
        assertEquals(350, HumeManager.getHume(level, at.m_7918_(16, 0, 0)));
        // Hume at the landing spot reads 350 after 200 more ticks and 425 after 300, and at 399
        // the arrow is still there with Hume under 500.
        game.tick(200);
        assertEquals(350, HumeManager.getHume(level, at));
        game.tick(100);
        assertEquals(425, HumeManager.getHume(level, at));
        game.tick(99);
        assertFalse(arrow.m_213877_());
        assertTrue(HumeManager.getHume(level, at) < 500);
        game.tick();
        // On the 400th tick the arrow is discarded and its field goes with it, back to the 500
        // baseline.
        assertEquals(Entity.RemovalReason.DISCARDED, arrow.getRemovalReason());
        assertEquals(500, HumeManager.getHume(level, at));
    }
}
