// Stand-in for the Magnolia type info.magnolia.module.workflow.action.WorkflowFormDialogPresenter: builds the
// publication dialog's definition, lets subclasses configure its actions and hands it to the action executor.
package info.magnolia.module.workflow.action;

import com.vaadin.v7.data.Item;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.DialogView;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.formdialog.FormBuilder;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;

import java.util.List;

public class WorkflowFormDialogPresenter {

    private final DialogActionExecutor executor;
    private final FormView view;

    public WorkflowFormDialogPresenter(DialogDefinitionRegistry dialogDefinitionRegistry, FormBuilder formBuilder, ComponentProvider componentProvider,
                                       DialogActionExecutor executor, FormView view, I18nizer i18nizer, SimpleTranslator i18n) {
        this.executor = executor;
        this.view = view;
    }

    public DialogView start(Item propertySetItem, List<? extends Item> items, OpenPublicationDialogActionDefinition publishActionDefinition, UiContext uiContext, EditorCallback callback) {
        // This stub starts from an empty definition and never reads the items, the action
        // definition or the callback, builds no form and opens nothing; Magnolia loads the dialog
        // that the publication action definition names, builds its form and opens it.
        FormDialogDefinition dialogDefinition = new FormDialogDefinition();
        configureDialogActions(dialogDefinition);
        executor.setDialogDefinition(dialogDefinition);
        return view;
    }

    /**
     * Sets the dialog's actions; the stand-in dialog has none of its own.
     */
    protected void configureDialogActions(FormDialogDefinition dialogDefinition) {
    }
}
