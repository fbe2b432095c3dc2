// Stand-in for Forge's event bus (stubs/): register listeners and post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object registers its @SubscribeEvent instance methods; a Class its static ones. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener);

    boolean post(Event event);
}
