// Stand-in for the Magnolia type info.magnolia.ui.api.app.ChooseDialogCallback: told what a choose dialog chose.
package info.magnolia.ui.api.app;

public interface ChooseDialogCallback {

    void onItemChosen(String actionName, Object itemId);

    void onCancel();
}
