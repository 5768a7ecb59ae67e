/*
 * Builds a ReferencedPagesField, passing the injected item, admincentral event bus, translator, UI
 * context and live-copy module straight to it. The empty setPropertyDataSourceAndDefaultValue
 * override means no property of the item is bound to the field. createField clears the caption
 * after the superclass has built the field, and getFieldType reports String while the field's
 * value type is Object.
 */
package info.magnolia.livecopy.field;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.Field;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.form.field.factory.AbstractFieldFactory;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Field factory for listing referenced pages.
 */
public class ReferencedPagesFieldFactory extends AbstractFieldFactory<ReferencedPagesFieldDefinition, Object> {

    private final Item relatedFieldItem;
    private final EventBus eventBus;
    private final SimpleTranslator i18n;
    private final UiContext uiContext;
    private final LiveCopyModule liveCopyModule;

    /**
     * The item is given to the superclass and also kept, because the field needs it to find the
     * JCR node.
     */
    @Inject
    ReferencedPagesFieldFactory(ReferencedPagesFieldDefinition definition, Item relatedFieldItem, @Named("admincentral") EventBus eventBus, SimpleTranslator i18n, UiContext uiContext, LiveCopyModule liveCopyModule) {
        super(definition, relatedFieldItem);
        this.relatedFieldItem = relatedFieldItem;
        this.eventBus = eventBus;
        this.i18n = i18n;
        this.uiContext = uiContext;
        this.liveCopyModule = liveCopyModule;
    }

    @Override
    protected Field<Object> createFieldComponent() {
        return new ReferencedPagesField(relatedFieldItem, eventBus, i18n, uiContext, liveCopyModule);
    }

    @Override
    public void setPropertyDataSourceAndDefaultValue(Property property) {
        // Intentionally sets no data source or default value.
    }

    @Override
    public Field<Object> createField() {
        // The caption is removed so the dialog shows no label above the table.
        field = super.createField();
        field.setCaption(null);
        return field;
    }

    @Override
    protected Class<?> getFieldType() {
        return String.class;
    }
}
