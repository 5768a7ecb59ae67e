// Stand-in for the Magnolia type info.magnolia.ui.framework.action.AbstractCommandAction: runs the definition's
// command for each item (the current one first), through the host's commands manager.
package info.magnolia.ui.framework.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.CommandActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Each item is set as the current item before it runs, so getCurrentItem reflects the item being
 * processed. onPostExecute follows each successful command. Any exception, including the unchecked
 * wrapper buildParams throws for a RepositoryException, becomes an ActionExecutionException naming
 * the command, and the items after it are not run.
 */
public class AbstractCommandAction<D extends CommandActionDefinition> extends AbstractAction<D> {

    private final List<JcrItemAdapter> items;
    private final CommandsManager commandsManager;
    private final UiContext uiContext;
    private final SimpleTranslator i18n;
    private JcrItemAdapter currentItem;

    public AbstractCommandAction(D definition, JcrItemAdapter item, CommandsManager commandsManager, UiContext uiContext, SimpleTranslator i18n) {
        this(definition, Collections.singletonList(item), commandsManager, uiContext, i18n);
    }

    public AbstractCommandAction(D definition, List<JcrItemAdapter> items, CommandsManager commandsManager, UiContext uiContext, SimpleTranslator i18n) {
        super(definition);
        this.items = items;
        this.commandsManager = commandsManager;
        this.uiContext = uiContext;
        this.i18n = i18n;
        this.currentItem = items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void execute() throws ActionExecutionException {
        for (JcrItemAdapter item : items) {
            setCurrentItem(item);
            executeOnItem(item);
        }
    }

    protected void executeOnItem(JcrItemAdapter item) throws ActionExecutionException {
        try {
            commandsManager.executeCommand(getDefinition().getCatalog(), getDefinition().getCommand(), buildParams(item.getJcrItem()));
            onPostExecute();
        } catch (Exception e) {
            throw new ActionExecutionException("Failed to run command " + getDefinition().getCommand(), e);
        }
    }

    /**
     * The command's parameters: repository, path and, for a node, uuid.
     */
    protected Map<String, Object> buildParams(Item jcrItem) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("repository", jcrItem.getSession().getWorkspace().getName());
            params.put("path", jcrItem.getPath());
            if (jcrItem.isNode()) {
                params.put("uuid", ((Node) jcrItem).getIdentifier());
            }
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
        return params;
    }

    protected void onPostExecute() throws Exception {
    }

    protected List<JcrItemAdapter> getItems() {
        return items;
    }

    protected JcrItemAdapter getCurrentItem() {
        return currentItem;
    }

    protected void setCurrentItem(JcrItemAdapter currentItem) {
        this.currentItem = currentItem;
    }

    protected UiContext getUiContext() {
        return uiContext;
    }

    protected SimpleTranslator getI18n() {
        return i18n;
    }
}
