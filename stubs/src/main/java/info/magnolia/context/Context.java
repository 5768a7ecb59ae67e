// Stand-in for the Magnolia type info.magnolia.context.Context: attributes and map entries are one store.
package info.magnolia.context;

import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public interface Context extends Map<String, Object> {

    int LOCAL_SCOPE = 1;

    default Object getAttribute(String name) {
        return get(name);
    }

    default void setAttribute(String name, Object value, int scope) {
        put(name, value);
    }

    Session getJCRSession(String workspace) throws RepositoryException;
}
