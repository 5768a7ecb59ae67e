// Stand-in for the Magnolia type info.magnolia.ui.contentapp.choosedialog.ChooseDialogComponentProviderUtil: a
// component provider for a choose dialog's own UI context.
package info.magnolia.ui.contentapp.choosedialog;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.dialog.definition.ConfiguredChooseDialogDefinition;
import info.magnolia.ui.framework.ioc.UiContextBoundComponentProvider;
import info.magnolia.ui.framework.ioc.UiContextReference;

public final class ChooseDialogComponentProviderUtil {

    private ChooseDialogComponentProviderUtil() {
    }

    public static UiContextBoundComponentProvider createChooseDialogComponentProvider(ConfiguredChooseDialogDefinition definition, ComponentProvider parent) {
        // The parent provider is ignored in this stub, unlike Magnolia, whose chooser provider is
        // built as a child of it.
        return new UiContextBoundComponentProvider(new UiContextReference("chooser:" + definition.getLabel()));
    }
}
