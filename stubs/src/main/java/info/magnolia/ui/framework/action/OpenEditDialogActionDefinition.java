// Stand-in for the Magnolia type info.magnolia.ui.framework.action.OpenEditDialogActionDefinition: an action
// definition that opens a dialog.
package info.magnolia.ui.framework.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class OpenEditDialogActionDefinition extends ConfiguredActionDefinition {
}
