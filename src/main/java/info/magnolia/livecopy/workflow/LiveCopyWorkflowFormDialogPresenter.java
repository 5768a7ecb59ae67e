/*
 * Opens the workflow publication dialog for live-copy content and gives it a commit action that
 * runs LiveCopyWorkflowPublicationAction. start records the caller's publication action definition
 * before delegating to the parent. configureDialogActions later reads that field to build the
 * commit definition from its settings, then registers commit and cancel actions under those names.
 */
package info.magnolia.livecopy.workflow;

import com.vaadin.v7.data.Item;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.workflow.action.LiveCopyWorkflowPublicationActionDefinition;
import info.magnolia.module.workflow.action.OpenPublicationDialogActionDefinition;
import info.magnolia.module.workflow.action.WorkflowFormDialogPresenter;
import info.magnolia.module.workflow.action.WorkflowPublicationActionDefinition;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.Action;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.DialogView;
import info.magnolia.ui.dialog.action.CancelDialogActionDefinition;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.formdialog.FormBuilder;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveCopyWorkflowFormDialogPresenter extends WorkflowFormDialogPresenter {

    private static final Logger log = LoggerFactory.getLogger(LiveCopyWorkflowFormDialogPresenter.class);
    /**
     * Set by start. configureDialogActions depends on it, so start must run first with a non-null
     * definition.
     */
    private OpenPublicationDialogActionDefinition publishActionDefinition;

    @Inject
    public LiveCopyWorkflowFormDialogPresenter(DialogDefinitionRegistry dialogDefinitionRegistry, FormBuilder formBuilder, ComponentProvider componentProvider, DialogActionExecutor executor, FormView view, I18nizer i18nizer, SimpleTranslator i18n) {
        super(dialogDefinitionRegistry, formBuilder, componentProvider, executor, view, i18nizer, i18n);
    }

    @Override
    public DialogView start(Item propertySetItem, List<? extends Item> items, OpenPublicationDialogActionDefinition publishActionDefinition, UiContext uiContext, EditorCallback callback) {
        // Assigned before delegating, so configureDialogActions finds it even if it is invoked
        // during super.start.
        this.publishActionDefinition = publishActionDefinition;
        return super.start(propertySetItem, items, publishActionDefinition, uiContext, callback);
    }

    @Override
    protected void configureDialogActions(FormDialogDefinition dialogDefinition) {
        // Starts from the live-copy definition, whose constructor already points at
        // LiveCopyWorkflowPublicationAction.
        WorkflowPublicationActionDefinition commit = new LiveCopyWorkflowPublicationActionDefinition();

        // copying properties overwrites the implementation class, so keep it to restore afterwards
        Class<? extends Action> implementationClass = commit.getImplementationClass();
        try {
            // Copies the publish definition's readable bean properties onto commit, including its
            // implementation class and name, which are both reset below.
            BeanUtils.copyProperties(commit, this.publishActionDefinition);
        } catch (Exception e) {
            log.error("Failed to copy properties from publishActionDefinition to workflowPublicationActionDefinition. Setting basic properties.", e);
            // On failure only catalog, command and recursive are carried over, and all other
            // settings keep the defaults of a new definition.
            commit.setCatalog(this.publishActionDefinition.getCatalog());
            commit.setCommand(this.publishActionDefinition.getCommand());
            commit.setRecursive(this.publishActionDefinition.isRecursive());
        }
        // Restoring the saved class keeps the commit button running the live-copy action instead
        // of the class copied from the publish definition.
        commit.setImplementationClass(implementationClass);
        commit.setName("commit");

        CancelDialogActionDefinition cancel = new CancelDialogActionDefinition();
        cancel.setName("cancel");

        // The keys come from the names just set, so these entries replace any existing commit or
        // cancel action in the map.
        dialogDefinition.getActions().put(commit.getName(), commit);
        dialogDefinition.getActions().put(cancel.getName(), cancel);
    }
}
