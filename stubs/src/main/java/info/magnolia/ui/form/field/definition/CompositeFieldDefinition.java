// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.CompositeFieldDefinition: a field made of
// fields, each stored under the composite's name followed by its own.
package info.magnolia.ui.form.field.definition;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CompositeFieldDefinition extends ConfiguredFieldDefinition {

    private List<ConfiguredFieldDefinition> fields = new ArrayList<>();
}
