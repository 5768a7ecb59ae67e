// Stand-in for the Magnolia type info.magnolia.ui.dialog.DialogView: the view of an open dialog.
package info.magnolia.ui.dialog;

public interface DialogView {
}
