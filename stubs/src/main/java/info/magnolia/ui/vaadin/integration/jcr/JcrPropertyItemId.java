// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.JcrPropertyItemId: the id of a property
// of a node.
package info.magnolia.ui.vaadin.integration.jcr;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class JcrPropertyItemId extends JcrItemId {

    private final String propertyName;

    public JcrPropertyItemId(String uuid, String workspace, String propertyName) {
        super(uuid, workspace);
        this.propertyName = propertyName;
    }
}
