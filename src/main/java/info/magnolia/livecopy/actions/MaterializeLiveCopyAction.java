/*
 * Turns a live copy into standalone content by removing masterContentIdentifier from the selected
 * node and from each collected child. execute checks the license and then hands control to the
 * base repository action. onExecute first applies the adapter's pending changes to get the node.
 * It then strips the reference from that node and its children, and finally announces the
 * workspace root as changed on the admincentral bus. Any masterContent flag on these nodes is left
 * in place.
 */
package info.magnolia.livecopy.actions;

import com.vaadin.ui.Notification;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.LiveCopyConstants;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.framework.action.AbstractRepositoryAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class MaterializeLiveCopyAction extends AbstractRepositoryAction<MaterializeLiveCopyActionDefinition> {
    /**
     * Kept as a field as well as passed to super, because onExecute fires its own event on this
     * bus.
     */
    private final EventBus eventBus;
    private final SimpleTranslator i18n;
    private final LiveCopyModule liveCopyModule;

    @Inject
    MaterializeLiveCopyAction(MaterializeLiveCopyActionDefinition definition,
                              JcrItemAdapter item,
                              @Named("admincentral") EventBus eventBus,
                              SimpleTranslator i18n,
                              LiveCopyModule liveCopyModule) {
        super(definition, item, eventBus);
        this.eventBus = eventBus;
        this.i18n = i18n;
        this.liveCopyModule = liveCopyModule;
    }

    @Deprecated
    MaterializeLiveCopyAction(MaterializeLiveCopyActionDefinition definition,
                              JcrItemAdapter item,
                              @Named("admincentral") EventBus eventBus,
                              SimpleTranslator i18n,
                              Shell shell,
                              LiveCopyModule liveCopyModule) {
        this(definition, item, eventBus, i18n, liveCopyModule);
    }

    @Override
    public void execute() throws ActionExecutionException {
        // With an invalid license, the base execute is never reached and no node changes.
        if (!liveCopyModule.isLicenseValid()) {
            Notification.show(i18n.translate("license.invalid.error.message"), Notification.Type.ERROR_MESSAGE);
            return;
        }
        super.execute();
    }

    @Override
    protected void onExecute(JcrItemAdapter item) throws RepositoryException {
        // The cast assumes the selected item is a node; applyChanges returns the node with the
        // adapter's pending edits written to it.
        final Node itemChanged = ((JcrNodeAdapter) item).applyChanges();
        removeReference(itemChanged);

        // collect all children so their masterContent identifiers can be removed as well
        final Iterable<Node> children = NodeUtil.collectAllChildren(itemChanged);
        for (Node content : children) {
            removeReference(content);
        }
        // The event carries the root node's id, not the changed node's id, so it is announced for
        // the workspace root.
        eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(itemChanged.getSession().getRootNode()), true));
    }

    /**
     * Nodes without the property are untouched. Each node that has it triggers its own session
     * save: for a page and two such children, that is three saves.
     */
    protected void removeReference(Node pageNode) throws RepositoryException {
        if (pageNode.hasProperty(LiveCopyConstants.MASTER_CONTENT_IDENTIFIER)) {
            pageNode.getProperty(LiveCopyConstants.MASTER_CONTENT_IDENTIFIER).remove();
            pageNode.getSession().save();
        }
    }
}
