/*
 * Workflow publication action for live copies that behaves like its parent, except that every
 * parameter map it builds also carries recursiveLiveCopy set to true. Both the single-item and
 * multi-item constructors only forward their arguments, so the parent handles the items,
 * validator, callback and command wiring.
 */
package info.magnolia.livecopy.workflow.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.module.workflow.action.WorkflowPublicationAction;
import info.magnolia.module.workflow.action.WorkflowPublicationActionDefinition;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.jcr.Item;

public class LiveCopyWorkflowPublicationAction extends WorkflowPublicationAction {

    public LiveCopyWorkflowPublicationAction(LiveCopyWorkflowPublicationActionDefinition definition, JcrItemAdapter item, EditorValidator validator, EditorCallback callback, Map<String, Object> parameters, CommandsManager commandsManager, @Named("admincentral") EventBus admincentralEventBus, SubAppContext uiContext, SimpleTranslator i18n) {
        super(definition, item, validator, callback, parameters, commandsManager, admincentralEventBus, uiContext, i18n);
    }

    public LiveCopyWorkflowPublicationAction(WorkflowPublicationActionDefinition definition, List<JcrItemAdapter> items, EditorValidator validator, EditorCallback callback, Map<String, Object> parameters, CommandsManager commandsManager, @Named("admincentral") EventBus admincentralEventBus, SubAppContext uiContext, SimpleTranslator i18n) {
        super(definition, items, validator, callback, parameters, commandsManager, admincentralEventBus, uiContext, i18n);
    }

    @Override
    protected Map<String, Object> buildParams(Item jcrItem) {
        Map<String, Object> params = super.buildParams(jcrItem);
        // Added after the parent builds the map, so it overrides any recursiveLiveCopy value the
        // parent already put there for this item.
        params.put("recursiveLiveCopy", true);
        return params;
    }
}
