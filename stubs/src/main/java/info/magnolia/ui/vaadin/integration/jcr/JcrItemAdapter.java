// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter: a Vaadin item over a JCR
// item.
package info.magnolia.ui.vaadin.integration.jcr;

import com.vaadin.v7.data.Item;

public interface JcrItemAdapter extends Item {

    javax.jcr.Item getJcrItem();
}
