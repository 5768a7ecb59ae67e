// Stand-in for the Magnolia type info.magnolia.ui.framework.ioc.SessionStore: the bean stores of the UI contexts
// of the (single) stand-in UI session.
package info.magnolia.ui.framework.ioc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionStore {

    private static final SessionStore INSTANCE = new SessionStore();

    private final Map<UiContextReference, BeanStore> beanStores = new ConcurrentHashMap<>();

    private SessionStore() {
    }

    public static SessionStore access() {
        return INSTANCE;
    }

    public BeanStore getBeanStore(UiContextReference reference) {
        return beanStores.computeIfAbsent(reference, key -> new BeanStore());
    }
}
