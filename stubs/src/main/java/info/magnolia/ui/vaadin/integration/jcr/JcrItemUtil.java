// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil: item ids of JCR items.
package info.magnolia.ui.vaadin.integration.jcr;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

public final class JcrItemUtil {

    private JcrItemUtil() {
    }

    public static JcrItemId getItemId(Item item) throws RepositoryException {
        String workspace = item.getSession().getWorkspace().getName();
        if (item.isNode()) {
            return new JcrItemId(((Node) item).getIdentifier(), workspace);
        }
        return new JcrPropertyItemId(item.getParent().getIdentifier(), workspace, item.getName());
    }
}
