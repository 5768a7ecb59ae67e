// Stand-in for the Magnolia type info.magnolia.ui.dialog.actionarea.DialogActionExecutor: creates a dialog's
// actions from their definitions through the component provider and runs them.
package info.magnolia.ui.dialog.actionarea;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.Action;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;

import java.util.Arrays;

import javax.inject.Inject;

public class DialogActionExecutor {

    private final ComponentProvider componentProvider;
    private FormDialogDefinition dialogDefinition;

    @Inject
    public DialogActionExecutor(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    public FormDialogDefinition getDialogDefinition() {
        return dialogDefinition;
    }

    public void setDialogDefinition(FormDialogDefinition dialogDefinition) {
        this.dialogDefinition = dialogDefinition;
    }

    /**
     * Creates the named action of the dialog with its definition and the given parameters, and runs it.
     */
    public void execute(String actionName, Object... parameters) throws ActionExecutionException {
        ConfiguredActionDefinition definition = dialogDefinition.getActions().get(actionName);
        Object[] arguments = Arrays.copyOf(parameters, parameters.length + 1);
        arguments[parameters.length] = definition;
        Action action = componentProvider.newInstance(definition.getImplementationClass(), arguments);
        action.execute();
    }
}
