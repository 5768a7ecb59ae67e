// Stand-in for the Magnolia type info.magnolia.ui.form.EditorCallback: told how an editor (a dialog) ended.
package info.magnolia.ui.form;

public interface EditorCallback {

    void onSuccess(String actionName);

    void onCancel();
}
