// Stand-in for the Magnolia type info.magnolia.ui.form.field.transformer.basic.BasicTransformer: reads and writes
// a field's value as the item property named after the field.
package info.magnolia.ui.form.field.transformer.basic;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;

import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;

public class BasicTransformer {

    private final Item relatedFormItem;
    private final ConfiguredFieldDefinition definition;

    public BasicTransformer(Item relatedFormItem, ConfiguredFieldDefinition definition) {
        this.relatedFormItem = relatedFormItem;
        this.definition = definition;
    }

    public Item getRelatedFormItem() {
        return relatedFormItem;
    }

    /**
     * Always the plain field name here; Magnolia's transformer adds a locale suffix for i18n
     * fields when another locale is edited.
     */
    public String getBasePropertyName() {
        return definition.getName();
    }

    public Object readFromItem() {
        Property<?> property = relatedFormItem.getItemProperty(getBasePropertyName());
        return property == null ? null : property.getValue();
    }

    @SuppressWarnings("unchecked")
    public void writeToItem(Object value) {
        Property<Object> property = relatedFormItem.getItemProperty(getBasePropertyName());
        if (property == null) {
            relatedFormItem.addItemProperty(getBasePropertyName(), new ObjectProperty<>(value, Object.class));
        } else {
            property.setValue(value);
        }
    }
}
