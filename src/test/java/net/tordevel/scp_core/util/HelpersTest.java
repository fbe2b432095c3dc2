/*
 * Exercises PlayerUtil's player lookups and SCPRandom's bounded draws against the server, level
 * and player inherited from HostTest. The first test adds a second player and checks range,
 * nearest, alone, dimension and online lookups. The second test checks bounds over many draws,
 * then uses two generators built alike to show that outcomes fixed by their arguments use no
 * randomness.
 */
package net.tordevel.scp_core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.HostTest;

class HelpersTest extends HostTest {

    @Test
    void playerUtilFindsPlayersByDistanceAndDimension() {
        ServerPlayer other = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        other.m_7678_(10.5, -60, 0.5, 0F, 0F);
        // other is registered through the server's player list so the lookups below can find it.
        game.server.m_6846_().placeNewPlayer(other);
        Vec3 here = player.m_20182_();

        // The order of the result is not asserted, hence the comparison as sets.
        assertEquals(Set.of(player, other), new HashSet<>(PlayerUtil.getNearbyPlayers(level, here, 10)));
        assertEquals(List.of(player), PlayerUtil.getNearbyPlayers(level, new BlockPos(0, -60, 0), 9.9));
        assertSame(other, PlayerUtil.getNearestPlayer(level, new Vec3(7, -60, 0.5), 20));
        assertNull(PlayerUtil.getNearestPlayer(level, new Vec3(40, -60, 0.5), 20));
        // isAlone flips between 10 and 9.9, so the test expects other to count when it is exactly
        // at the radius.
        assertFalse(PlayerUtil.isAlone(player, 10));
        assertTrue(PlayerUtil.isAlone(player, 9.9));
        assertTrue(PlayerUtil.isInDimension(other, Level.f_46428_));
        assertFalse(PlayerUtil.isInDimension(other, Level.f_46429_));
        assertSame(other, PlayerUtil.findOnline(other.m_20148_()));
        assertNull(PlayerUtil.findOnline(UUID.randomUUID()));
    }

    @Test
    void scpRandomStaysInItsRangesAndSettlesSureOutcomesWithoutDrawing() {
        RandomSource r = level.f_46441_;
        Set<Integer> ints = new HashSet<>();
        BlockPos centre = new BlockPos(5, 5, 5);
        // 500 draws make it practically certain that every value from 1 to 5 appears, which the
        // set check after the loop needs.
        for (int i = 0; i < 500; i++) {
            ints.add(SCPRandom.between(r, 1, 5));
            double d = SCPRandom.between(r, 0.5, 1.5);
            // The double form is half-open, [0.5, 1.5), while the int form includes both ends, 1
            // and 5.
            assertTrue(d >= 0.5 && d < 1.5);
            assertTrue(SCPRandom.pointInSphere(r, Vec3.f_82478_, 2).m_82553_() <= 2);
            BlockPos p = SCPRandom.blockInCube(r, centre, 1);
            assertTrue(Math.abs(p.m_123341_() - 5) <= 1 && Math.abs(p.m_123342_() - 5) <= 1 && Math.abs(p.m_123343_() - 5) <= 1);
        }
        assertEquals(Set.of(1, 2, 3, 4, 5), ints);

        // a and b are built alike from 7 so they start in step; only a goes through the
        // sure-outcome calls.
        RandomSource a = RandomSource.m_216335_(7), b = RandomSource.m_216335_(7);
        assertFalse(SCPRandom.chance(a, 0));
        assertTrue(SCPRandom.chance(a, 1));
        assertTrue(SCPRandom.oneIn(a, 1));
        // With max 2 below min 5, the expected result is min.
        assertEquals(5, SCPRandom.between(a, 5, 2));
        // Equal next doubles show that none of the four calls above drew from a, since a single
        // draw would have put a one step ahead of b.
        assertEquals(b.m_188500_(), a.m_188500_());
    }
}
