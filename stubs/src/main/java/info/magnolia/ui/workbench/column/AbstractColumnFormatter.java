// Stand-in for the Magnolia type info.magnolia.ui.workbench.column.AbstractColumnFormatter: renders the cells of a
// column for the JCR items of a table.
package info.magnolia.ui.workbench.column;

import com.vaadin.v7.ui.Table;

import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.jcr.util.SessionUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrPropertyItemId;
import info.magnolia.ui.workbench.column.definition.AbstractColumnDefinition;

import javax.jcr.Item;
import javax.jcr.Node;

public abstract class AbstractColumnFormatter<D extends AbstractColumnDefinition> implements Table.ColumnGenerator {

    protected final D definition;

    protected AbstractColumnFormatter(D definition) {
        this.definition = definition;
    }

    /**
     * The JCR item of a row, whose id is a {@link JcrItemId}.
     */
    protected Item getJcrItem(Table source, Object itemId) {
        if (!(itemId instanceof JcrItemId)) {
            return null;
        }
        JcrItemId id = (JcrItemId) itemId;
        Node node = SessionUtil.getNodeByIdentifier(id.getWorkspace(), id.getUuid());
        if (node == null || !(itemId instanceof JcrPropertyItemId)) {
            return node;
        }
        return PropertyUtil.getPropertyOrNull(node, ((JcrPropertyItemId) itemId).getPropertyName());
    }
}
