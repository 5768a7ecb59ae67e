// Stand-in for the Magnolia type info.magnolia.jcr.util.SessionUtil: node lookups that give null when missing.
package info.magnolia.jcr.util;

import info.magnolia.context.MgnlContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public final class SessionUtil {

    private SessionUtil() {
    }

    public static Node getNode(String workspace, String path) {
        try {
            return MgnlContext.getJCRSession(workspace).getNode(path);
        } catch (RepositoryException e) {
            return null;
        }
    }

    public static Node getNodeByIdentifier(String workspace, String identifier) {
        try {
            return MgnlContext.getJCRSession(workspace).getNodeByIdentifier(identifier);
        } catch (RepositoryException e) {
            return null;
        }
    }
}
