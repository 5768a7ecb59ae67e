// Stand-in for the Magnolia type info.magnolia.ui.framework.ioc.BeanStore: the beans of one UI context, by type.
package info.magnolia.ui.framework.ioc;

import java.util.HashMap;
import java.util.Map;

public class BeanStore {

    private final Map<Class<?>, Object> beans = new HashMap<>();

    public void put(Class<?> type, Object bean) {
        beans.put(type, bean);
    }

    public Object get(Class<?> type) {
        return beans.get(type);
    }
}
