// Stand-in for the Magnolia type info.magnolia.ui.api.overlay.ConfirmationCallback: told how a confirmation ended.
package info.magnolia.ui.api.overlay;

public interface ConfirmationCallback {

    void onSuccess();

    void onCancel();
}
