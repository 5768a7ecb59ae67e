// Stand-in for the Magnolia type info.magnolia.context.SystemContext: the admin context of the stand-in author
// instance, which opens one session per workspace and thread on the in-memory repository.
package info.magnolia.context;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

public class SystemContext extends HashMap<String, Object> implements Context {

    private final Repository repository;
    private final ThreadLocal<Map<String, Session>> sessions = ThreadLocal.withInitial(HashMap::new);

    public SystemContext(Repository repository) {
        this.repository = repository;
    }

    @Override
    public Session getJCRSession(String workspace) throws RepositoryException {
        Session session = sessions.get().get(workspace);
        if (session == null || !session.isLive()) {
            session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()), workspace);
            sessions.get().put(workspace, session);
        }
        return session;
    }
}
