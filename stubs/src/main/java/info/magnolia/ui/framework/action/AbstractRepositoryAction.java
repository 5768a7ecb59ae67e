// Stand-in for the Magnolia type info.magnolia.ui.framework.action.AbstractRepositoryAction: runs onExecute on the
// item, saves and tells the event bus that the item changed.
package info.magnolia.ui.framework.action;

import info.magnolia.event.EventBus;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import javax.jcr.RepositoryException;

public abstract class AbstractRepositoryAction<D extends ConfiguredActionDefinition> extends AbstractAction<D> {

    protected final JcrItemAdapter item;
    private final EventBus eventBus;

    protected AbstractRepositoryAction(D definition, JcrItemAdapter item, EventBus eventBus) {
        super(definition);
        this.item = item;
        this.eventBus = eventBus;
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            onExecute(item);
            item.getJcrItem().getSession().save();
            eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(item.getJcrItem()), true));
        } catch (RepositoryException e) {
            throw new ActionExecutionException("Can't execute repository operation.", e);
        }
    }

    protected abstract void onExecute(JcrItemAdapter item) throws RepositoryException;
}
