// Stand-in for Forge's event bus (stubs/): dispatches each event to the listeners of its type and supertypes.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Object owner, Consumer<Event> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registering the same target twice adds its listeners twice here; Forge ignores the second
     * call.
     */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], target, e -> {
                try {
                    m.invoke(receiver, e);
                } catch (ReflectiveOperationException ex) {
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error err) throw err;
                    throw new RuntimeException(cause);
                }
            }));
        }
    }

    /**
     * Priority and receiveCancelled are ignored, so listeners run in the order added; Forge sorts
     * by priority.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, listener, e -> listener.accept((T) e)));
    }

    /**
     * Always false here; Forge returns true when the event was cancelled.
     */
    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type.isInstance(event)) l.call.accept(event);
        }
        return false;
    }

    /** The event types an object (or class, for static listeners) of the given class listens to here. */
    public List<Class<?>> listenedBy(Class<?> ownerClass) {
        List<Class<?>> out = new java.util.ArrayList<>();
        for (Listener l : listeners) {
            Class<?> c = l.owner instanceof Class<?> k ? k : l.owner.getClass();
            if (c == ownerClass) out.add(l.type);
        }
        return out;
    }
}
