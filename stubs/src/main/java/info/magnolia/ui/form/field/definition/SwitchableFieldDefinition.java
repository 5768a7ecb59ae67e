// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.SwitchableFieldDefinition: a field showing
// one of its fields at a time.
package info.magnolia.ui.form.field.definition;

public class SwitchableFieldDefinition extends CompositeFieldDefinition {
}
