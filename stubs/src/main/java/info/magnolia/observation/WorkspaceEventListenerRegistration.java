// Stand-in for the Magnolia type info.magnolia.observation.WorkspaceEventListenerRegistration: registers a JCR
// observation listener on a workspace path. The delays are kept but not applied: events are delivered as
// Jackrabbit dispatches them.
package info.magnolia.observation;

import info.magnolia.context.MgnlContext;

import javax.jcr.RepositoryException;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventListener;
import javax.jcr.observation.ObservationManager;

public final class WorkspaceEventListenerRegistration {

    private static final int ALL_EVENTS = Event.NODE_ADDED | Event.NODE_REMOVED | Event.NODE_MOVED
            | Event.PROPERTY_ADDED | Event.PROPERTY_CHANGED | Event.PROPERTY_REMOVED;

    private final String workspace;
    private final String path;
    private final EventListener listener;
    private boolean includeSubNodes;

    private WorkspaceEventListenerRegistration(String workspace, String path, EventListener listener) {
        this.workspace = workspace;
        this.path = path;
        this.listener = listener;
    }

    public static WorkspaceEventListenerRegistration observe(String workspace, String path, EventListener listener) {
        return new WorkspaceEventListenerRegistration(workspace, path, listener);
    }

    public WorkspaceEventListenerRegistration withSubNodes(boolean includeSubNodes) {
        this.includeSubNodes = includeSubNodes;
        return this;
    }

    /**
     * Both delays are ignored in this stub and the listener is registered as it is, so each event
     * reaches it as Jackrabbit dispatches it; in Magnolia a delay makes the registration buffer
     * events and hand them over in batches.
     */
    public WorkspaceEventListenerRegistration withDelay(Long delay, Long maxDelay) {
        return this;
    }

    public Handle register() throws RepositoryException {
        ObservationManager observationManager = MgnlContext.getJCRSession(workspace).getWorkspace().getObservationManager();
        observationManager.addEventListener(listener, ALL_EVENTS, path, includeSubNodes, null, null, false);
        return () -> observationManager.removeEventListener(listener);
    }

    /**
     * A registered listener.
     */
    public interface Handle {
        void unregister() throws RepositoryException;
    }
}
