package info.magnolia.livecopy.field;

import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

/**
 * Field definition for listing referenced pages.
 */
public class ReferencedPagesFieldDefinition extends ConfiguredFieldDefinition {
}
