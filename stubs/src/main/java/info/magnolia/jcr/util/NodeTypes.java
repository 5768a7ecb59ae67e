// Stand-in for the Magnolia type info.magnolia.jcr.util.NodeTypes: the node types and mgnl: properties the
// module reads.
package info.magnolia.jcr.util;

import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public final class NodeTypes {

    private NodeTypes() {
    }

    /**
     * Pages.
     */
    public static final class Page {
        public static final String NAME = "mgnl:page";
    }

    /**
     * Nodes rendered with a template.
     */
    public static final class Renderable {
        public static final String TEMPLATE = "mgnl:template";

        public static String getTemplate(Node node) throws RepositoryException {
            return node.hasProperty(TEMPLATE) ? node.getProperty(TEMPLATE).getString() : null;
        }
    }

    /**
     * Last modification of a node.
     */
    public static final class LastModified {
        public static final String LAST_MODIFIED = "mgnl:lastModified";

        public static void update(Node node) throws RepositoryException {
            node.setProperty(LAST_MODIFIED, Calendar.getInstance());
        }
    }

    /**
     * Publication state of a node.
     */
    public static final class Activatable {
        public static final String LAST_ACTIVATED = "mgnl:lastActivated";

        /**
         * 0: never published, 1: modified since its last publication, 2: published.
         */
        public static int getActivationStatus(Node node) throws RepositoryException {
            if (!node.hasProperty(LAST_ACTIVATED)) {
                return 0;
            }
            Calendar lastActivated = node.getProperty(LAST_ACTIVATED).getDate();
            boolean modified = node.hasProperty(LastModified.LAST_MODIFIED) && node.getProperty(LastModified.LAST_MODIFIED).getDate().after(lastActivated);
            return modified ? 1 : 2;
        }
    }
}
