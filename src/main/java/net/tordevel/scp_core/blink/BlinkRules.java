package net.tordevel.scp_core.blink;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.tordevel.scp_core.network.BlinkRuleStatePacket;
import net.tordevel.scp_core.network.ModNetwork;

/**
 * Custom {@link GameRules} keys for the blink system. Currently houses a
 * single boolean rule:
 * <ul>
 *   <li><b>{@code doBlinking}</b> — globally enables or disables the
 *       blink mechanic.</li>
 * </ul>
 *
 * <p><b>Registration.</b> The rule is created by {@link #register()},
 * which must run before the rule is queried; until then
 * {@link #DO_BLINKING} is {@code null}.</p>
 */
@Mod.EventBusSubscriber(modid = "scp_core")
public final class BlinkRules {

    /**
     * Whether blinking is enabled. Default: {@code true}. Server/world
     * owners can flip with {@code /gamerule doBlinking false}.
     *
     * <p>The rule's change callback pushes the new value to every
     * connected client; a player who logs in is sent the current value.</p>
     */
    public static GameRules.Key<GameRules.BooleanValue> DO_BLINKING;

    /**
     * Holds only the rule key, so it is never instantiated.
     */
    private BlinkRules() {}

    /**
     * Register all blink-related gamerules. Safe to call more than
     * once — re-registration is a no-op.
     */
    public static void register() {
        // This guard keeps a repeat call from registering the rule again and overwriting
        // DO_BLINKING with a new key.
        if (DO_BLINKING != null) return;
        // The default is true. The lambda runs with the server and the changed rule, and it
        // broadcasts the rule's new value.
        DO_BLINKING = GameRules.m_46189_(
                "doBlinking",
                GameRules.Category.PLAYER,
                // On every value change, send the new state to all clients.
                GameRules.BooleanValue.m_46252_(
                        true,
                        (server, rule) -> ModNetwork.CHANNEL.send(
                                PacketDistributor.ALL.noArg(),
                                new BlinkRuleStatePacket(rule.m_46223_())))
        );
    }

    /** A client keeps the last value it was sent, so each player who logs in gets the current one. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ModNetwork.sendTo(player, new BlinkRuleStatePacket(
                player.m_20194_().m_129900_().m_46207_(DO_BLINKING)));
    }
}
