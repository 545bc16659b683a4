// Stand-in for Architectury: an event keeps its listeners; invoker() calls each in order.
package dev.architectury.event;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<T> type) {
        invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (T listener : listeners) method.invoke(listener, args);
            return null;
        });
    }

    public T invoker() { return invoker; }

    /**
     * No unregister exists here, unlike Architectury's events, which offer one.
     */
    public void register(T listener) { listeners.add(listener); }
}
