// Stand-in for the Magnolia type info.magnolia.ui.dialog.formdialog.ResurfaceFormViewImpl: a form view laying its
// sections out one below the other.
package info.magnolia.ui.dialog.formdialog;

import com.vaadin.ui.VerticalLayout;

import info.magnolia.context.Context;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.vaadin.form.FormSection;

public class ResurfaceFormViewImpl extends VerticalLayout implements FormView {

    public ResurfaceFormViewImpl(SimpleTranslator i18n, Context context) {
    }

    @Override
    public void addFormSection(String tabName, FormSection inputFields) {
        inputFields.setCaption(tabName);
        addComponent(inputFields);
    }
}
