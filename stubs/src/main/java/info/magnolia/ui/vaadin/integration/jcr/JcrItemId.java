// Stand-in for the Magnolia type info.magnolia.ui.vaadin.integration.jcr.JcrItemId: the id of a node in a
// workspace.
package info.magnolia.ui.vaadin.integration.jcr;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class JcrItemId {

    private final String uuid;
    private final String workspace;

    public JcrItemId(String uuid, String workspace) {
        this.uuid = uuid;
        this.workspace = workspace;
    }
}
