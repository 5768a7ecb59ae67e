// Stand-in for the Magnolia type info.magnolia.ui.form.EditorValidator: validates an editor's fields (the stand-in
// workflow dialog has none to validate).
package info.magnolia.ui.form;

public interface EditorValidator {
}
