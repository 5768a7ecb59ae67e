// Stand-in for the Magnolia type info.magnolia.context.SimpleContext: own attributes, sessions from the wrapped
// current context.
package info.magnolia.context;

import java.util.HashMap;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class SimpleContext extends HashMap<String, Object> implements Context {

    private final Context wrapped;

    public SimpleContext() {
        this.wrapped = MgnlContext.getInstance();
    }

    @Override
    public Session getJCRSession(String workspace) throws RepositoryException {
        return wrapped.getJCRSession(workspace);
    }
}
