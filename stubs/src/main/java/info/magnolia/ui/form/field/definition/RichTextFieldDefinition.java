// Stand-in for the Magnolia type info.magnolia.ui.form.field.definition.RichTextFieldDefinition: a rich text field.
package info.magnolia.ui.form.field.definition;

public class RichTextFieldDefinition extends ConfiguredFieldDefinition {
}
