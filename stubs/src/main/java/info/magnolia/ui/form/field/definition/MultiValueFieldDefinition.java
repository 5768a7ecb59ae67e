// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.MultiValueFieldDefinition: a field
// repeating another, stored by its transformer.
package info.magnolia.ui.form.field.definition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MultiValueFieldDefinition extends ConfiguredFieldDefinition {

    private ConfiguredFieldDefinition field;
    private Class<?> transformerClass;
}
