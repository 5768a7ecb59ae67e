package info.magnolia.livecopy.field;

import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

/**
 * Field definition for creating new live copies.
 */
public class CreateLiveCopyFieldDefinition extends ConfiguredFieldDefinition {

    /**
     * Sets the field name liveCopyField for every instance.
     */
    public CreateLiveCopyFieldDefinition() {
        setName("liveCopyField");
    }
}
