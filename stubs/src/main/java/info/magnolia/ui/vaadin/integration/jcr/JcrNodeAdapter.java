// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter: the item of an existing
// node.
package info.magnolia.ui.vaadin.integration.jcr;

import javax.jcr.Node;

public class JcrNodeAdapter extends AbstractJcrNodeAdapter {

    public JcrNodeAdapter(Node node) {
        super(node);
    }
}
