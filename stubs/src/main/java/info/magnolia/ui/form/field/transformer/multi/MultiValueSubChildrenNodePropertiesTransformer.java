// Stand-in for the Magnolia type
// info.magnolia.ui.form.field.transformer.multi.MultiValueSubChildrenNodePropertiesTransformer: names the storage
// of a multi-value field as one child node per value, holding the value's properties.
package info.magnolia.ui.form.field.transformer.multi;

public class MultiValueSubChildrenNodePropertiesTransformer {
}
