// Stand-in for Forge (stubs/): creates the mod's channels.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        for (SimpleChannel c : CHANNELS) if (c.getName().equals(name)) throw new IllegalArgumentException("Network channel " + name + " already registered");
        SimpleChannel c = new SimpleChannel(name, version, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(c);
        return c;
    }

    public static List<SimpleChannel> channels() {
        return CHANNELS;
    }
}
