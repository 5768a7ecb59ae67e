// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.LinkFieldDefinition: a field storing the
// identifier of a node of the target workspace.
package info.magnolia.ui.form.field.definition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LinkFieldDefinition extends ConfiguredFieldDefinition {

    private String targetWorkspace;
}
