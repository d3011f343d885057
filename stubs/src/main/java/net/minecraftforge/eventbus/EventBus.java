// Stand-in for Forge's event bus: registers a class's static @SubscribeEvent methods and posts an event to
// those that take its type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final Set<Method> listeners = new LinkedHashSet<>();

    public void register(Class<?> owner) {
        for (Method method : owner.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1) {
                listeners.add(method);
            }
        }
    }

    /**
     * Returns nothing and ignores priority and cancellation; Forge's post calls listeners by
     * priority and reports whether the event was cancelled.
     */
    public void post(Event event) {
        for (Method listener : List.copyOf(listeners)) {
            if (!listener.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Listener " + listener + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
