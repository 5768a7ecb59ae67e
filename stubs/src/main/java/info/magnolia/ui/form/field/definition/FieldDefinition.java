// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.FieldDefinition: a field of a form.
package info.magnolia.ui.form.field.definition;

public interface FieldDefinition {

    String getName();
}
