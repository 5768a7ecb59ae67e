// Stand-in for the Magnolia type info.magnolia.jcr.util.NodeNameHelper: a name that no sibling has yet.
package info.magnolia.jcr.util;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class NodeNameHelper {

    public String getUniqueName(Session session, String parentPath, String name) throws RepositoryException {
        return getUniqueName(session.getNode(parentPath), name);
    }

    public String getUniqueName(Node parent, String name) throws RepositoryException {
        String uniqueName = name;
        for (int i = 0; parent.hasNode(uniqueName); i++) {
            uniqueName = name + i;
        }
        return uniqueName;
    }
}
