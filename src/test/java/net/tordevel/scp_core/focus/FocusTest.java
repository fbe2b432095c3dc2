/*
 * Checks FocusManager, which keeps an entity aimed at another entity or a block, and its client
 * side, where ClientLookLock eases the player's camera toward the target. A lock ends when its
 * target or block is gone, its holder dies or changes level, or a clear call names the locked
 * target. The last two tests cover LookUtil and VisionUtil aim checks and a locker block that
 * locks nearby survival players and villagers.
 */
package net.tordevel.scp_core.focus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.client.ClientLookLock;
import net.tordevel.scp_core.registry.ModItems;
import net.tordevel.scp_core.sight.Scene;
import net.tordevel.scp_core.sight.SightSource;
import net.tordevel.scp_core.util.LookUtil;
import net.tordevel.scp_core.util.VisionUtil;

class FocusTest extends HostTest {
    static final BlockState STONE = Blocks.f_50069_.m_49966_(), AIR = Blocks.f_50016_.m_49966_();

    @Test
    void focusLockEasesThePlayersCameraOntoItsTargetAndTurnsAMobUntilTheTargetIsGone() {
        Villager target = Scene.villager(level, 5.5, -60, 0.5); // 90° to the player's left
        FocusManager.setFocus(player, target);
        game.tick();
        // The target starts 90 degrees off, and 40% of 90 is 36, so the camera reads -36 after one
        // frame.
        assertEquals(-36, game.client.f_91063_.m_109153_().m_90590_(), 0.5, "eased 40% on the first frame");
        game.tick(20);
        // Twenty more ticks bring the aim within a degree.
        assertTrue(Scene.offAim(player, target.m_146892_()) < 1);

        Villager holder = Scene.villager(level, 0.5, -60, -5.5);
        BlockPos block = new BlockPos(-4, -60, -5);
        level.m_7731_(block, STONE, 3);
        // A villager can hold a block lock too; it keeps it after the player's lock ends below.
        FocusManager.setFocus(holder, level, block);
        game.tick(3);
        assertTrue(Scene.offAim(holder, Vec3.m_82512_(block)) < 1);

        target.m_146870_();
        // Two ticks pass before both the server focus and ClientLookLock report the lock gone.
        game.tick(2);
        assertFalse(FocusManager.isFocused(player));
        assertFalse(ClientLookLock.isLocked());
        Scene.look(45, 0);
        game.tick(3);
        assertEquals(45, player.m_146908_(), "the camera is the player's again");
        assertTrue(FocusManager.isFocused(holder));
    }

    @Test
    void locksClearOnlyForTheirOwnTargetAndWhenTheBlockOrTheHolderIsGone() {
        BlockPos a = new BlockPos(3, -60, 3), b = new BlockPos(-3, -60, 3);
        level.m_7731_(a, STONE, 3);
        level.m_7731_(b, STONE, 3);
        Villager other = Scene.villager(level, 0.5, -60, 5.5);
        FocusManager.setFocus(player, level, a);
        // Clear calls naming a different block or entity leave the lock on block a.
        FocusManager.clearFocusIfBlock(player, level.m_46472_(), b);
        FocusManager.clearFocusIfEntity(player, other);
        game.tick();
        assertTrue(FocusManager.isFocused(player));
        assertTrue(ClientLookLock.isLocked());
        // Replacing the locked block with air ends the lock.
        level.m_7731_(a, AIR, 3);
        game.tick(2);
        assertFalse(FocusManager.isFocused(player));
        assertFalse(ClientLookLock.isLocked());

        FocusManager.setFocus(other, level, b);
        other.m_6469_(level.m_269111_().m_269425_(), 100);
        game.tick();
        assertFalse(FocusManager.isFocused(other), "dead holder");

        FocusManager.setFocus(player, level, b);
        game.tick();
        FocusManager.clearFocusIfBlock(player, level.m_46472_(), b);
        game.tick();
        assertFalse(FocusManager.isFocused(player));
        assertFalse(ClientLookLock.isLocked());

        FocusManager.setFocus(player, level, b);
        // A leave event for the client's copy of the player does not end the server lock.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(game.client.f_91074_, game.client.f_91073_));
        assertTrue(FocusManager.isFocused(player), "the client's view losing the player drops no lock");
        level.removeEntity(player); // to the nether, as a portal takes him
        game.server.m_129880_(Level.f_46429_).m_7967_(player);
        game.tick();
        assertFalse(FocusManager.isFocused(player));
        assertFalse(ClientLookLock.isLocked());
    }

    @Test
    void lookUtilTurnsAPlayerAQuarterPerCallAndVisionUtilFindsWhatIsAimedAt() {
        Villager side = Scene.villager(level, 5.5, -60, 0.5);
        LookUtil.faceEntity(player, side);
        game.tick();
        // The villager starts 90 degrees off and one call turns a quarter of that, 22.5, leaving
        // 67.5.
        assertEquals(67.5, Scene.offAim(player, side.m_146892_()), 0.5);

        Scene.look(0, 0);
        Villager ahead = Scene.villager(level, 0.5, -60, 10.5);
        game.tick();
        assertSame(ahead, VisionUtil.getLookedAtEntity(player, 10));
        // The villager is 10 blocks ahead, so reach 10 finds it and reach 5 does not.
        assertNull(VisionUtil.getLookedAtEntity(player, 5));
        assertTrue(VisionUtil.isLookingDirectlyAt(player, ahead));

        BlockPos wall = new BlockPos(0, -59, 8); // eye height only: the villager's feet stay in sight
        Scene.fill(level, -1, -59, 8, 1, -59, 8, STONE);
        assertEquals(wall, VisionUtil.getLookedAtBlock(player, 10));
        assertTrue(VisionUtil.isLookingAtBlock(player, wall, 10));
        assertFalse(VisionUtil.isLookingAtBlock(player, new BlockPos(0, -59, 10), 10));
        // With the wall in the way the plain line-of-sight and look checks fail, the precise check
        // passes, and requiring every sample point fails.
        assertFalse(VisionUtil.hasLineOfSight(player, ahead));
        assertFalse(VisionUtil.isLookingAt(player, ahead, 60));
        assertTrue(VisionUtil.hasPreciseLineOfSight(SightSource.of(player), ahead));
        assertFalse(VisionUtil.hasFullSampleLineOfSight(SightSource.of(player), ahead.m_20191_()));
    }

    @Test
    void lockerLocksSurvivalPlayersAndVillagersNearItUntilTheyLeave() {
        Villager v = Scene.villager(level, 2.5, -60, 2.5);
        BlockPos ground = new BlockPos(2, -61, 0), locker = ground.m_7494_();
        Vec3 centre = Vec3.m_82512_(locker);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LOCKER_BLOCK_ITEM.get()));
        game.client.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(centre.m_82520_(0, -0.5, 0), Direction.UP, ground, false));
        game.tick(20);
        // Within twenty ticks of placing the locker both the player and the villager are locked
        // and aimed at its centre.
        assertTrue(FocusManager.isFocused(player) && FocusManager.isFocused(v));
        assertTrue(Scene.offAim(player, centre) < 1);
        assertTrue(Scene.offAim(v, centre) < 1);

        // Moving 10 blocks away ends the player's lock; back nearby in creative mode no new lock
        // is made.
        player.m_6034_(10.5, -60, 0.5);
        game.tick(5);
        assertFalse(FocusManager.isFocused(player));
        assertFalse(ClientLookLock.isLocked());
        player.m_143403_(GameType.CREATIVE);
        player.m_6034_(0.5, -60, 0.5);
        game.tick(5);
        assertFalse(FocusManager.isFocused(player));
    }
}
