// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.NullItem: the item of an empty choice.
package info.magnolia.ui.vaadin.integration;

import com.vaadin.v7.data.util.PropertysetItem;

public class NullItem extends PropertysetItem {
}
