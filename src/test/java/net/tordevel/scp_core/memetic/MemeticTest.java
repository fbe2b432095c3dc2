/*
 * Drives MemeticManager through the life of a memetic on the player and on villagers: apply,
 * merge, countdown, expiry, death, cure, cancel and forced removal, together with the hazard block
 * and the amnestic stick item. Probe records each callback it receives as text, and update
 * listeners record the UpdateKind the manager reports, so each test compares both logs against an
 * expected order. Listeners are registered on MemeticManager itself, so every test that adds one
 * removes it in a finally block.
 */
package net.tordevel.scp_core.memetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.registry.ModBlocks;
import net.tordevel.scp_core.registry.ModItems;

class MemeticTest extends HostTest {

    /** A memetic another mod might define; it logs its callbacks. */
    static class Probe extends Memetic {
        /**
         * Entries read "apply <amplifier>", "tick <remaining>" and "expire <reason>", in call
         * order.
         */
        final List<String> log = new ArrayList<>();

        /**
         * The flags come in the order cancelable, persists, curable; tests vary them to check
         * which removal paths each one allows.
         */
        Probe(String name, boolean cancelable, boolean persists, boolean curable) {
            super(new ResourceLocation("memetic_test", name), cancelable, persists, curable);
        }

        @Override public void onApply(LivingEntity target, int amplifier) { log.add("apply " + amplifier); }
        @Override public void onTick(LivingEntity target, int amplifier, int remaining) { log.add("tick " + remaining); }
        @Override public void onExpire(LivingEntity target, int amplifier, MemeticManager.RemovalReason reason) { log.add("expire " + reason); }
        /**
         * An interval of 1 asks for onTick on every tick, so a 3-tick memetic logs three ticks.
         */
        @Override public int tickInterval() { return 1; }
    }

    /**
     * Places a villager at y -60 with zero rotation and adds it to level, for tests that need a
     * mob target.
     */
    private Villager villagerAt(double x, double z) {
        Villager v = EntityType.VILLAGER.m_20615_(level);
        v.m_7678_(x, -60, z, 0F, 0F);
        level.m_7967_(v);
        return v;
    }

    /**
     * Text of the client's current action-bar message, which tests compare with what the player
     * should have been told.
     */
    private String actionBar() {
        return game.client.f_91065_.overlayMessage().getString();
    }

    @Test
    void memeticCountsDownTicksExpiresIsWipedAtDeathAndClearedAtStop() {
        // register returns the instance it was given, and lookup by its id finds that same object.
        Probe probe = MemeticManager.register(new Probe("life", true, false, true));
        Probe lasting = MemeticManager.register(new Probe("lasting", true, true, true));
        assertEquals(probe, MemeticManager.lookup(probe.id()));
        List<String> updates = new ArrayList<>();
        // Each update becomes "<name> <kind>", using the name given to Probe, for example "life
        // APPLIED".
        MemeticUpdateListener listener = (t, m, amp, kind) -> updates.add(m.id().m_135815_() + " " + kind);
        MemeticManager.addUpdateListener(listener);
        try {
            // Duration 3, amplifier 0.
            MemeticManager.apply(player, probe, 3, 0);
            assertTrue(MemeticManager.has(player, probe));
            game.tick(3);
            assertFalse(MemeticManager.has(player, probe));
            // onTick sees the remaining count before it drops, 3, 2, 1, and the expiry after the
            // third tick gives reason EXPIRED.
            assertEquals(List.of("apply 0", "tick 3", "tick 2", "tick 1", "expire EXPIRED"), probe.log);

            Villager v = villagerAt(3.5, 0.5);
            MemeticManager.apply(v, probe, 100, 0);
            MemeticManager.apply(v, lasting, 100, 0);
            // After m_6469_ with 1000 the villager dies: the non-persisting probe expires with
            // reason DEATH, while lasting, built with persists true, keeps its full 100.
            v.m_6469_(v.m_269291_().m_269425_(), 1000F);
            assertFalse(MemeticManager.has(v, probe));
            assertEquals("expire DEATH", probe.log.get(probe.log.size() - 1));
            assertEquals(100, MemeticManager.get(v, lasting).duration());
            // The death wipe reaches listeners as DEATH_WIPED, and lasting, which stays, reports
            // nothing.
            assertEquals(List.of("life APPLIED", "life EXPIRED", "life APPLIED", "lasting APPLIED", "life DEATH_WIPED"), updates);

            // A duration of -1 makes the memetic indefinite.
            MemeticManager.apply(player, probe, -1, 0);
            // A leave event for the client's LocalPlayer does not clear the server's record: five
            // ticks later the memetic is still present and indefinite.
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(game.client.f_91074_, game.client.f_91073_));
            game.tick(5);
            assertTrue(MemeticManager.get(player, probe).indefinite());
            // Closing the game clears every memetic, the indefinite one included.
            game.close();
            assertFalse(MemeticManager.has(player, probe));
        } finally {
            // Removed even when an assertion fails, so later tests cannot add to this test's
            // updates list.
            MemeticManager.removeUpdateListener(listener);
        }
    }

    @Test
    void survivalPlayerAndMobLookingAtTheHazardHallucinate() {
        // The hazard sits at 0, -59, 4, and the villager's look target 0.5, -58.5, 4.5 is that
        // block's centre.
        BlockPos pos = new BlockPos(0, -59, 4);
        level.m_7731_(pos, ModBlocks.MEMETIC_HAZARD.get().m_49966_(), 3);
        Villager v = villagerAt(4.5, 4.5);
        v.m_21563_().m_24946_(0.5, -58.5, 4.5);
        game.tick(10);

        // The survival player and the villager that looked must show the same results.
        for (LivingEntity seer : List.of(player, v)) {
            MemeticInstance inst = MemeticManager.get(seer, Memetics.HALLUCINATION);
            assertNotNull(inst, seer.toString());
            // At least 590 ticks remain after the 10 ticks that passed.
            assertTrue(inst.duration() >= 590, seer + " " + inst.duration());
            // Seeing the hazard leaves m_21223_ exactly one below m_21233_.
            assertEquals(seer.m_21233_() - 1F, seer.m_21223_());
            assertNotNull(seer.m_21124_(MobEffects.f_19604_));
            // Each seer's m_20148_ value joins the set returned by getSeenBy for HALLUCINATION.
            assertTrue(MemeticManager.getSeenBy(Memetics.HALLUCINATION).contains(seer.m_20148_()));
        }
        assertEquals("You see something move out of the corner of your eye.", actionBar());

        // The memetic is removed, the player made creative, and the view turned away and back for
        // a fresh look; the creative player does not pick the hallucination up again.
        MemeticManager.forceRemove(player, Memetics.HALLUCINATION);
        player.m_143403_(GameType.CREATIVE);
        game.client.f_91074_.m_146922_(90F);
        game.client.f_91074_.m_5616_(90F);
        game.tick(10);
        game.client.f_91074_.m_146922_(0F);
        game.client.f_91074_.m_5616_(0F);
        game.tick(10);
        assertFalse(MemeticManager.has(player, Memetics.HALLUCINATION));
    }

    @Test
    void amnesticStickCuresCurableMemetics() {
        // The probe is never registered and has curable false: apply still accepts it, and the
        // stick leaves it in place.
        Probe incurable = new Probe("incurable", true, false, false);
        MemeticManager.apply(player, Memetics.HALLUCINATION, 600, 0);
        MemeticManager.apply(player, incurable, 600, 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AMNESTIC_STICK.get()));

        // Uses the stick, then ticks twice before reading the result.
        game.client.useItem(InteractionHand.MAIN_HAND);
        game.tick(2);
        assertFalse(MemeticManager.has(player, Memetics.HALLUCINATION));
        assertTrue(MemeticManager.has(player, incurable));
        // Only HALLUCINATION is cured, so the message counts 1.
        assertEquals("Amnestic applied: cured 1 memetic(s)", actionBar());

        game.client.useItem(InteractionHand.MAIN_HAND);
        game.tick(2);
        assertEquals("No curable memetics active.", actionBar());
        // The stick is not used up: after two uses it is still in the main hand.
        assertEquals(ModItems.AMNESTIC_STICK.get(), player.m_21120_(InteractionHand.MAIN_HAND).m_41720_());
    }

    @Test
    void applyMergesAmplifierAndDurationAndRemovalHonoursTheFlags() {
        // Not cancelable, not persisting and not curable, so only forceRemove can take it off.
        Probe m = new Probe("merge", false, false, false);
        List<MemeticManager.UpdateKind> updates = new ArrayList<>();
        MemeticUpdateListener listener = (t, mm, amp, kind) -> { if (mm == m) updates.add(kind); };
        MemeticManager.addUpdateListener(listener);
        try {
            // A zero duration adds nothing.
            MemeticManager.apply(player, m, 0, 0);
            assertFalse(MemeticManager.has(player, m));
            // Applying on the client's LocalPlayer adds nothing for the server's player.
            MemeticManager.apply(game.client.f_91074_, m, 100, 0);
            assertFalse(MemeticManager.has(player, m));

            MemeticManager.apply(player, m, 100, 1);
            // The instance is read again after each later apply, which shows that merges change it
            // in place.
            MemeticInstance inst = MemeticManager.get(player, m);
            MemeticManager.apply(player, m, 50, 2);     // higher amplifier, shorter duration kept longer
            assertEquals(2, inst.amplifier());
            assertEquals(100, inst.duration());
            MemeticManager.apply(player, m, 300, 1);    // lower amplifier: nothing
            assertEquals(2, inst.amplifier());
            assertEquals(100, inst.duration());
            MemeticManager.apply(player, m, 200, 2);    // same amplifier, longer: extends silently
            assertEquals(200, inst.duration());
            MemeticManager.apply(player, m, -1, 3);     // indefinite with higher amplifier keeps the duration
            assertEquals(3, inst.amplifier());
            assertEquals(200, inst.duration());
            // Only the first apply and the two amplifier raises report APPLIED; the silent
            // extension and the ignored lower amplifier report nothing.
            assertEquals(List.of(MemeticManager.UpdateKind.APPLIED, MemeticManager.UpdateKind.APPLIED,
                    MemeticManager.UpdateKind.APPLIED), updates);
            // onApply ran once, for the first apply; merges do not call it again.
            assertEquals(List.of("apply 1"), m.log);
            assertEquals(1, MemeticManager.getAll(player).size());

            // With all flags false, cancel, cure and amnestic all refuse, and the memetic stays.
            assertFalse(MemeticManager.cancel(player, m));
            assertFalse(MemeticManager.cure(player, m));
            assertEquals(0, MemeticManager.amnestic(player));
            assertTrue(MemeticManager.has(player, m));
            // forceRemove ignores the flags, returns true once and false when nothing is left, and
            // its expiry reason is CANCELLED.
            assertTrue(MemeticManager.forceRemove(player, m));
            assertNull(MemeticManager.get(player, m));
            assertFalse(MemeticManager.forceRemove(player, m));
            assertEquals("expire CANCELLED", m.log.get(m.log.size() - 1));

            Probe cancelable = new Probe("cancel", true, false, false);
            Probe curable = new Probe("cure", false, false, true);
            MemeticManager.apply(player, cancelable, -1, 0);
            MemeticManager.apply(player, curable, -1, 0);
            // cure takes only curable memetics and cancel only cancelable ones; each refuses the
            // other kind, and a cure reports CURED.
            assertFalse(MemeticManager.cure(player, cancelable));
            assertTrue(MemeticManager.cancel(player, cancelable));
            assertFalse(MemeticManager.cancel(player, curable));
            assertTrue(MemeticManager.cure(player, curable));
            assertEquals("expire CURED", curable.log.get(curable.log.size() - 1));
            assertTrue(MemeticManager.getAll(player).isEmpty());

            // clearSeen with the player's m_20148_ value undoes markSeen, leaving the seen set
            // empty.
            MemeticManager.markSeen(m, player);
            MemeticManager.clearSeen(m, player.m_20148_());
            assertTrue(MemeticManager.getSeenBy(m).isEmpty());
            MemeticManager.apply(player, curable, -1, 0);
            // clearAll drops every active memetic, even an indefinite one.
            MemeticManager.clearAll();
            assertFalse(MemeticManager.has(player, curable));
        } finally {
            MemeticManager.removeUpdateListener(listener);
        }
    }
}
