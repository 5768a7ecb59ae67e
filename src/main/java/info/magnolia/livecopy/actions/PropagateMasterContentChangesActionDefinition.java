/*
 * Configures the propagate action with two flags, both false by default, which choose the dialog
 * wording and the extra command parameters. The constructor binds the action class and the
 * publishPropagatedContent command.
 */
package info.magnolia.livecopy.actions;

import info.magnolia.ui.api.action.CommandActionDefinition;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Action definition for the propagate master content changes action.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class PropagateMasterContentChangesActionDefinition extends CommandActionDefinition {

    private boolean recursive = false;
    private boolean autoRewire = false;

    public PropagateMasterContentChangesActionDefinition() {
        setImplementationClass(PropagateMasterContentChangesAction.class);
        setCommand("publishPropagatedContent");
    }
}
