// Stand-in for the Magnolia type info.magnolia.module.workflow.action.WorkflowPublicationAction: runs the
// publication command for the items, with the dialog's parameters.
package info.magnolia.module.workflow.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.framework.action.AbstractCommandAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.util.List;
import java.util.Map;

import javax.jcr.Item;

public class WorkflowPublicationAction extends AbstractCommandAction<WorkflowPublicationActionDefinition> {

    private final Map<String, Object> parameters;

    public WorkflowPublicationAction(WorkflowPublicationActionDefinition definition, JcrItemAdapter item, EditorValidator validator, EditorCallback callback,
                                     Map<String, Object> parameters, CommandsManager commandsManager, EventBus admincentralEventBus, SubAppContext uiContext, SimpleTranslator i18n) {
        // The validator, callback and admincentral event bus are accepted but never used in this
        // stub, so committing neither checks the dialog form nor reports back to the dialog,
        // unlike Magnolia's action, which validates first and then calls the callback.
        super(definition, item, commandsManager, uiContext, i18n);
        this.parameters = parameters;
    }

    /**
     * As with the single-item constructor, the validator, callback and event bus go unused here.
     */
    public WorkflowPublicationAction(WorkflowPublicationActionDefinition definition, List<JcrItemAdapter> items, EditorValidator validator, EditorCallback callback,
                                     Map<String, Object> parameters, CommandsManager commandsManager, EventBus admincentralEventBus, SubAppContext uiContext, SimpleTranslator i18n) {
        super(definition, items, commandsManager, uiContext, i18n);
        this.parameters = parameters;
    }

    @Override
    protected Map<String, Object> buildParams(Item jcrItem) {
        Map<String, Object> params = super.buildParams(jcrItem);
        params.put("recursive", getDefinition().isRecursive());
        params.putAll(parameters);
        return params;
    }
}
