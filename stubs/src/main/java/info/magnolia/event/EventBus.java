// Stand-in for the Magnolia type info.magnolia.event.EventBus: delivers fired events to the handlers registered
// for their type.
package info.magnolia.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus {

    private final List<Consumer<Object>> handlers = new CopyOnWriteArrayList<>();

    public <E> void addHandler(Class<E> eventType, Consumer<? super E> handler) {
        handlers.add(event -> {
            if (eventType.isInstance(event)) {
                handler.accept(eventType.cast(event));
            }
        });
    }

    public void fireEvent(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
