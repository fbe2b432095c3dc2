/*
 * Checks the observer block's redstone output against who is looking at it: 15 while any viewer
 * looks at it, 4 while it is only in the player's view, and 0 when unseen. Each test sets a stone
 * block at stand with the observer above it, turns the player or a villager, ticks, and reads the
 * output through signal(). The player is made creative before each test.
 */
package net.tordevel.scp_core.sight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.block.ObserverBlock;
import net.tordevel.scp_core.registry.ModBlocks;
import net.tordevel.scp_core.registry.ModItems;

class ObserverBlockTest extends HostTest {
    final BlockPos stand = new BlockPos(0, -60, 4), pos = stand.m_7494_(); // the observer at eye height, 4 ahead

    @BeforeEach
    void creative() {
        player.m_143403_(GameType.CREATIVE); // no blinking of its own to blank the player's sight
    }

    /**
     * The observer's output read through level.getSignal from the SOUTH side, the value every
     * assertion compares.
     */
    int signal() {
        return level.getSignal(pos, Direction.SOUTH);
    }

    @Test
    void placedObserverEmits15LookedAt4SeenAnd0Unseen() {
        level.m_7731_(stand, Blocks.f_50069_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OBSERVER_BLOCK_ITEM.get()));
        // Using the item on the top face of the stand block places the observer at pos, in front
        // of the player.
        game.client.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(stand).m_82520_(0, 0.5, 0), Direction.UP, stand, false));
        game.tick(5);
        assertTrue(level.m_8055_(pos).m_60734_() instanceof ObserverBlock);
        assertEquals(15, signal());
        Scene.look(30, 0); // still in view, the look ray past the block
        game.tick(5);
        // In view but not looked at gives 4; turned to 180 the observer is unseen and gives 0.
        assertEquals(4, signal());
        Scene.look(180, 0);
        game.tick(5);
        assertEquals(0, signal());
    }

    @Test
    void anyonesLookGives15AGlanceLeavesNoSignalAndAReloadedChunkWatchesItAgain() {
        level.m_7731_(stand, Blocks.f_50069_.m_49966_(), 3);
        Scene.look(180, 0);
        level.m_7731_(pos, ModBlocks.OBSERVER_BLOCK.get().m_49966_(), 3);
        // A villager 4.5 blocks beyond the observer; turned to 180 it looks at it, which alone
        // gives 15.
        Villager v = Scene.villager(level, 0.5, -60, 8.5);
        v.m_5616_(180); // facing the observer
        game.tick(5);
        assertEquals(15, signal(), "a villager looks at it");
        v.m_5616_(0);
        game.tick(5);
        assertEquals(0, signal());

        // a glance: turned away as soon as the signal rose, before the next scan
        Scene.look(0, 0);
        // Ticks one at a time, at most 10, until the signal reaches 15, then turns away at once.
        for (int t = 0; t < 10 && signal() != 15; t++) game.tick();
        assertEquals(15, signal());
        Scene.look(180, 0);
        // 70 ticks later the signal is back at 0, so the short look leaves no lasting output.
        game.tick(70);
        assertEquals(0, signal(), "after a glance");

        level.unloadChunk(0, 0); // its watch goes with the chunk; the player's presence loads it again
        game.tick();
        Scene.look(0, 0);
        game.tick(5);
        // After the reload a look gives 15 again and turning away gives 0.
        assertEquals(15, signal());
        Scene.look(180, 0);
        game.tick(5);
        assertEquals(0, signal());
    }

    @Test
    void aStaringVillagerThatIsRemovedNoLongerCounts() {
        level.m_7731_(stand, Blocks.f_50069_.m_49966_(), 3);
        Scene.look(180, 0);
        level.m_7731_(pos, ModBlocks.OBSERVER_BLOCK.get().m_49966_(), 3);
        Villager v = Scene.villager(level, 0.5, -60, 8.5);
        v.m_5616_(180);
        game.tick(5);
        assertEquals(15, signal());
        // Removed while staring; within 2 ticks the signal falls to 0.
        v.m_146870_();
        game.tick(2); // one scan interval
        assertEquals(0, signal());
    }
}
