// Stand-in for the Magnolia type info.magnolia.ui.dialog.action.CancelDialogActionDefinition: the action that
// closes a dialog.
package info.magnolia.ui.dialog.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class CancelDialogActionDefinition extends ConfiguredActionDefinition {
}
