// Stand-in for the Magnolia type info.magnolia.ui.dialog.formdialog.FormView: the view of a form dialog, built tab
// by tab.
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.ui.dialog.DialogView;
import info.magnolia.ui.vaadin.form.FormSection;

public interface FormView extends DialogView {

    void addFormSection(String tabName, FormSection inputFields);
}
