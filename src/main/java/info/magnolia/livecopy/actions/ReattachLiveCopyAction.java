/*
 * Restores the live-copy link on one selected node after the user confirms. execute checks the
 * licence and opens a modal dialog. On confirm, onSuccess calls executeAfterConfirmation, which
 * removes the dropped-reference property, adds the mgnl:isLiveCopy mixin and saves the session. It
 * then fires a ContentChangedEvent on the admincentral bus for pages, or on the sub-app bus for
 * other nodes. The success notification appears only if no exception was thrown.
 */
package info.magnolia.livecopy.actions;

import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.ui.AlertBuilder;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReattachLiveCopyAction extends AbstractAction<ReattachLiveCopyActionDefinition> {
    private static final Logger log = LoggerFactory.getLogger(ReattachLiveCopyAction.class);

    /**
     * Receives change events for page nodes; subAppEventBus receives them for every other node
     * type.
     */
    private final EventBus admincentralEventBus;
    private final EventBus subAppEventBus;
    private final JcrItemAdapter item;
    private final SimpleTranslator i18n;
    private final LiveCopyModule liveCopyModule;

    @Inject
    ReattachLiveCopyAction(ReattachLiveCopyActionDefinition definition, JcrItemAdapter item, @Named("admincentral") EventBus admincentralEventBus, @Named("subapp") EventBus subAppEventBus, SimpleTranslator i18n, LiveCopyModule liveCopyModule) {
        super(definition);
        this.admincentralEventBus = admincentralEventBus;
        this.subAppEventBus = subAppEventBus;
        this.item = item;
        this.i18n = i18n;
        this.liveCopyModule = liveCopyModule;
    }

    /**
     * Constructor maintained only for backward compatibility.
     *
     * @deprecated use {@link #ReattachLiveCopyAction(ReattachLiveCopyActionDefinition, JcrItemAdapter, EventBus, EventBus, SimpleTranslator, LiveCopyModule)} instead
     */
    @Deprecated
    ReattachLiveCopyAction(ReattachLiveCopyActionDefinition definition, JcrItemAdapter item, @Named("admincentral") EventBus admincentralEventBus, @Named("subapp") EventBus subAppEventBus, Shell shell, SimpleTranslator i18n, LiveCopyModule liveCopyModule) {
        // The Shell argument is ignored and the call delegates to the injected constructor.
        this(definition, item, admincentralEventBus, subAppEventBus, i18n, liveCopyModule);
    }

    @Override
    public void execute() {
        // With an invalid licence only an error notification appears and no dialog is opened.
        if (!liveCopyModule.isLicenseValid()) {
            Notification.show(i18n.translate("license.invalid.error.message"), Notification.Type.ERROR_MESSAGE);
            return;
        }

        final Window confirmDialog = AlertBuilder.confirmDialog(i18n.translate("reattachLiveCopyAction.actions.confirmationTitleOneItem"))
                .withLevel(Notification.Type.HUMANIZED_MESSAGE)
                .withBody(i18n.translate("reattachLiveCopyAction.actions.confirmationDescription"))
                .withConfirmationHandler(this::onSuccess)
                .withConfirmButtonCaption(i18n.translate("reattachLiveCopyAction.actions.confirmText"))
                .withDeclineButtonCaption(i18n.translate("reattachLiveCopyAction.actions.cancelText"))
                .buildAndOpen();

        confirmDialog.addStyleName(MessageStyleTypeEnum.INFO.getCssClass());
        confirmDialog.setModal(true);
    }

    private void onSuccess() {
        // A RepositoryException is rethrown unchecked, which keeps the success notification below
        // from showing after a failed reattach.
        executeAfterConfirmation();
        Notification.show(i18n.translate("reattachLiveCopyAction.actions.successMessage"), Notification.Type.HUMANIZED_MESSAGE);
    }

    protected void executeAfterConfirmation() {
        try {
            Item jcrItem = item.getJcrItem();
            // A property item is skipped without any change or event, but onSuccess still shows
            // the success message.
            if (jcrItem.isNode()) {
                Node node = (Node) jcrItem;
                reattachLiveCopy(node);

                // isNodeType is also true for node types that inherit from mgnl:page, so those
                // nodes go to the admincentral bus as well.
                if (node.getPrimaryNodeType().isNodeType("mgnl:page")) {
                    admincentralEventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(jcrItem), true));
                } else {
                    subAppEventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(jcrItem), true));
                }
            }
        } catch (RepositoryException e) {
            // The failure is logged wrapped in an ActionExecutionException, then rethrown
            // unchecked so the caller sees it.
            log.error("Problem occurred during deleting items.", new ActionExecutionException("Can't execute repository operation.\n" + e.getMessage(), e));
            throw new RuntimeException(e);
        }
    }

    /**
     * The hasProperty check avoids failing when the marker is absent. Under JCR 2.0, adding an
     * already assigned mixin has no effect, so repeating the call is harmless. One session save
     * persists both changes together.
     */
    protected void reattachLiveCopy(Node referenceNode) throws RepositoryException {
        if (referenceNode.hasProperty("liveCopyReferenceDropped")) {
            referenceNode.getProperty("liveCopyReferenceDropped").remove();
        }
        referenceNode.addMixin("mgnl:isLiveCopy");
        referenceNode.getSession().save();
    }
}
