// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition: a field named
// after the property it stores.
package info.magnolia.ui.form.field.definition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfiguredFieldDefinition implements FieldDefinition {

    private String name;
}
