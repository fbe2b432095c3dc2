// Stand-in for Forge (stubs/): who a server message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server this gives an empty list, so the message goes nowhere; Forge's
        // ALL goes straight to the current server's player list.
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    });

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> arg) {
        return new PacketTarget(() -> targets.apply(arg.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(null));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {}
}
