/*
 * Creates a CreateLiveCopyField for the injected JCR node adapter, which is handed to the
 * superclass as the item and also kept to build the field itself. createField clears the caption
 * after the superclass has built the field, and getFieldType reports String while the field's
 * value type is Object.
 */
package info.magnolia.livecopy.field;

import com.vaadin.v7.ui.Field;

import info.magnolia.ui.form.field.factory.AbstractFieldFactory;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;

/**
 * Field factory for creating new live copies.
 */
public class CreateLiveCopyFieldFactory extends AbstractFieldFactory<CreateLiveCopyFieldDefinition, Object> {

    private final JcrNodeAdapter relatedFieldItem;

    @Inject
    CreateLiveCopyFieldFactory(CreateLiveCopyFieldDefinition definition, JcrNodeAdapter relatedFieldItem) {
        super(definition, relatedFieldItem);
        this.relatedFieldItem = relatedFieldItem;
    }

    @Override
    protected Field<Object> createFieldComponent() {
        return new CreateLiveCopyField(relatedFieldItem);
    }

    @Override
    public Field<Object> createField() {
        field = super.createField();
        field.setCaption(null);
        return field;
    }

    @Override
    protected Class<?> getFieldType() {
        return String.class;
    }
}
