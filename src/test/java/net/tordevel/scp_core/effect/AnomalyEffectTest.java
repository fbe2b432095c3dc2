/*
 * Defines a Probe effect that logs its callbacks and checks how AnomalyEffectManager applies,
 * ticks, merges and removes per-player effects. An applied instance counts its duration down each
 * tick, calling onTick only when shouldTick allows and onExpire when it runs out; remove, death,
 * clear and closing the game end it along different paths.
 */
package net.tordevel.scp_core.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.tordevel.scp_core.HostTest;

class AnomalyEffectTest extends HostTest {

    /** An effect another mod might define; it logs its callbacks and runs onTick on even remaining ticks. */
    static class Probe extends AnomalyEffect {
        final List<String> log = new ArrayList<>();
        final boolean resets;

        Probe(String name, boolean resets) {
            super(new ResourceLocation("effect_test", name));
            this.resets = resets;
        }

        @Override public void onApply(ServerPlayer p, int amplifier) { log.add("apply " + amplifier); }
        @Override public void onTick(ServerPlayer p, int amplifier, int remaining) { log.add("tick " + remaining); }
        @Override public void onExpire(ServerPlayer p, int amplifier) { log.add("expire " + amplifier); }
        @Override public boolean shouldTick(int remaining, int amplifier) { return remaining % 2 == 0; }
        @Override public boolean resetsOnDeath() { return resets; }
    }

    @Test
    void effectTicksUntilItExpires() {
        Probe probe = new Probe("timed", true);
        AnomalyEffectManager.register(probe);
        assertSame(probe, AnomalyEffectManager.lookup(probe.id()));
        // Duration 4: onTick sees remaining 4, 3 and 2, of which the even 4 and 2 are logged;
        // after three ticks 1 is left and the fourth tick expires it.
        AnomalyEffectManager.apply(player, probe, 4, 1);
        assertTrue(AnomalyEffectManager.has(player, probe));
        game.tick(3);
        assertEquals(1, AnomalyEffectManager.get(player, probe).duration());
        game.tick();
        assertFalse(AnomalyEffectManager.has(player, probe));
        assertEquals(List.of("apply 1", "tick 4", "tick 2", "expire 1"), probe.log);
    }

    @Test
    void applyMergesAndRemovalPathsExpireOnlyWhereMeant() {
        Probe a = new Probe("a", true), kept = new Probe("kept", false);
        // A zero duration applies nothing and logs nothing.
        AnomalyEffectManager.apply(player, a, 0, 0);
        assertFalse(AnomalyEffectManager.has(player, a));
        AnomalyEffectManager.apply(player, a, 100, 0);
        AnomalyEffectInstance inst = AnomalyEffectManager.get(player, a);
        // Merging changes the same instance: a higher amplifier wins even with a shorter duration,
        // a lower one is ignored, and at an equal amplifier only a longer duration replaces the
        // old; onApply runs only once.
        AnomalyEffectManager.apply(player, a, 40, 1);
        assertEquals(1, inst.amplifier());
        assertEquals(100, inst.duration());
        AnomalyEffectManager.apply(player, a, 300, 0);
        assertEquals(100, inst.duration());
        AnomalyEffectManager.apply(player, a, 200, 1);
        assertEquals(200, inst.duration());
        AnomalyEffectManager.apply(player, a, 50, 1);
        assertEquals(200, inst.duration());
        assertEquals(List.of("apply 0"), a.log);

        AnomalyEffectManager.remove(player, a);
        // The second remove finds nothing, so only one expire is logged, with the amplifier 1 from
        // the merges.
        AnomalyEffectManager.remove(player, a);
        assertEquals(List.of("apply 0", "expire 1"), a.log);

        AnomalyEffectManager.apply(player, a, 100, 0);
        AnomalyEffectManager.apply(player, kept, 100, 0);
        // Death expires only effects whose resetsOnDeath is true.
        player.m_6469_(player.m_269291_().m_269425_(), 1000F);
        assertFalse(AnomalyEffectManager.has(player, a));
        assertTrue(AnomalyEffectManager.has(player, kept));
        assertEquals("expire 0", a.log.get(a.log.size() - 1));

        AnomalyEffectManager.apply(player, a, 100, 2);
        AnomalyEffectManager.clear(player);
        assertTrue(AnomalyEffectManager.getAll(player).isEmpty());
        assertEquals(List.of("apply 0", "expire 0"), kept.log);
        assertEquals("expire 2", a.log.get(a.log.size() - 1));

        AnomalyEffectManager.apply(player, kept, 100, 0);
        // Closing the game drops the effect without calling onExpire, as the log shows.
        game.close();
        assertFalse(AnomalyEffectManager.has(player, kept));
        assertEquals(List.of("apply 0", "expire 0", "apply 0"), kept.log);
    }
}
