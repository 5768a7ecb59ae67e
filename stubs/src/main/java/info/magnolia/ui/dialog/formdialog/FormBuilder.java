// Stand-in for the Magnolia type info.magnolia.ui.dialog.formdialog.FormBuilder: handed to the workflow dialog
// presenter; the stand-in presenter builds no form.
package info.magnolia.ui.dialog.formdialog;

public class FormBuilder {
}
