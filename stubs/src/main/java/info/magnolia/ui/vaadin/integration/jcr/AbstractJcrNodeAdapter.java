// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.AbstractJcrNodeAdapter: a Vaadin item
// over a node; its properties read the node's values (a mutable list for a multi-value property) and are written
// back by applyChanges.
package info.magnolia.ui.vaadin.integration.jcr;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.PropertysetItem;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

/**
 * Properties are read from the node only on their first lookup and are then cached in the property
 * set, so applyChanges writes back just the ids that were looked up or added. Values are read and
 * written as strings, and a null value removes the node's property.
 */
public abstract class AbstractJcrNodeAdapter extends PropertysetItem implements JcrItemAdapter {

    private final Node node;

    protected AbstractJcrNodeAdapter(Node node) {
        this.node = node;
    }

    @Override
    public Node getJcrItem() {
        return node;
    }

    @Override
    public Property getItemProperty(Object id) {
        Property property = super.getItemProperty(id);
        if (property != null) {
            return property;
        }
        try {
            String name = String.valueOf(id);
            if (!node.hasProperty(name)) {
                return null;
            }
            javax.jcr.Property jcrProperty = node.getProperty(name);
            if (jcrProperty.isMultiple()) {
                List<String> values = new ArrayList<>();
                for (Value value : jcrProperty.getValues()) {
                    values.add(value.getString());
                }
                property = new ObjectProperty<>(values, List.class);
            } else {
                property = new ObjectProperty<>(jcrProperty.getString(), String.class);
            }
            addItemProperty(id, property);
            return property;
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes every property this item holds back to the node.
     */
    public Node applyChanges() throws RepositoryException {
        for (Object id : getItemPropertyIds()) {
            String name = String.valueOf(id);
            Object value = super.getItemProperty(id).getValue();
            if (value == null) {
                if (node.hasProperty(name)) {
                    node.getProperty(name).remove();
                }
            } else if (value instanceof List) {
                List<?> values = (List<?>) value;
                node.setProperty(name, values.stream().map(String::valueOf).toArray(String[]::new));
            } else {
                node.setProperty(name, String.valueOf(value));
            }
        }
        return node;
    }
}
