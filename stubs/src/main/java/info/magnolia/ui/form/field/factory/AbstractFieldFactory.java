// Stand-in for the Magnolia type info.magnolia.ui.form.field.factory.AbstractFieldFactory: creates a field and binds
// it to a data source.
package info.magnolia.ui.form.field.factory;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.ui.Field;

import info.magnolia.ui.form.field.definition.FieldDefinition;

public abstract class AbstractFieldFactory<D extends FieldDefinition, T> {

    protected Field<T> field;

    /**
     * The stand-in binds fields to a detached data source, so neither the definition nor the item is kept.
     */
    protected AbstractFieldFactory(D definition, Item relatedFieldItem) {
    }

    public Field<T> createField() {
        field = createFieldComponent();
        setPropertyDataSourceAndDefaultValue(new ObjectProperty<>(null, Object.class));
        return field;
    }

    protected abstract Field<T> createFieldComponent();

    protected abstract Class<?> getFieldType();

    public void setPropertyDataSourceAndDefaultValue(Property property) {
        field.setPropertyDataSource(property);
    }
}
