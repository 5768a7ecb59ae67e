// Stand-in for the Magnolia type info.magnolia.ui.form.field.transformer.TransformedProperty: a field's data source
// that reads and writes through its transformer.
package info.magnolia.ui.form.field.transformer;

import com.vaadin.v7.data.Property;

import info.magnolia.ui.form.field.transformer.basic.BasicTransformer;

public class TransformedProperty implements Property<Object> {

    private final BasicTransformer transformer;
    private boolean readOnly;

    public TransformedProperty(BasicTransformer transformer) {
        this.transformer = transformer;
    }

    public BasicTransformer getTransformer() {
        return transformer;
    }

    @Override
    public Object getValue() {
        return transformer.readFromItem();
    }

    @Override
    public void setValue(Object newValue) {
        transformer.writeToItem(newValue);
    }

    @Override
    public Class<?> getType() {
        // Always String here; Magnolia's TransformedProperty takes its type from the transformer.
        return String.class;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean newStatus) {
        readOnly = newStatus;
    }
}
