// Stand-in for the Magnolia type info.magnolia.ui.vaadin.form.FormSection: the fields of a dialog tab.
package info.magnolia.ui.vaadin.form;

import com.google.common.collect.Lists;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

public class FormSection extends VerticalLayout {

    public List<Component> getComponents() {
        return Lists.newArrayList(iterator());
    }
}
