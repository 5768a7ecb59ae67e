/*
 * Admin UI action that detaches a node from its live copy master. After a license check and a user
 * confirmation, it removes the masterContentIdentifier property and the mgnl:isLiveCopy mixin,
 * saves the session and fires a content change event. Removal runs in the confirmation callback,
 * so execute returns before any change is made.
 */
package info.magnolia.livecopy.dialog;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.framework.action.AbstractRepositoryAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Named;
import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveLiveCopyLinkAction extends AbstractRepositoryAction<RemoveLiveCopyLinkActionDefinition> {

    private static final Logger log = LoggerFactory.getLogger(RemoveLiveCopyLinkAction.class);

    private final UiContext uiContext;
    private final EventBus eventBus;
    private final SimpleTranslator i18n;
    /**
     * Kept so removeLiveCopyLink can reach the selected item later, from the confirmation
     * callback.
     */
    private final JcrItemAdapter item;
    private final LiveCopyModule liveCopyModule;

    public RemoveLiveCopyLinkAction(RemoveLiveCopyLinkActionDefinition definition, JcrItemAdapter item, @Named("admincentral") EventBus eventBus, UiContext uiContext, SimpleTranslator i18n, LiveCopyModule liveCopyModule) {
        super(definition, item, eventBus);
        this.uiContext = uiContext;
        this.eventBus = eventBus;
        this.i18n = i18n;
        this.item = item;
        this.liveCopyModule = liveCopyModule;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // With an invalid license only an error notification appears; no confirmation is asked and
        // the node is left untouched.
        if (!liveCopyModule.isLicenseValid()) {
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, true, i18n.translate("license.invalid.error.message"));
            return;
        }

        uiContext.openConfirmation(
                MessageStyleTypeEnum.WARNING,
                getConfirmationQuestion(),
                i18n.translate("removeLiveCopyLinkAction.actions.warningText"),
                i18n.translate("removeLiveCopyLinkAction.actions.confirmText"),
                i18n.translate("removeLiveCopyLinkAction.actions.cancelText"),
                true,
                new ConfirmationCallback() {

                    @Override
                    public void onSuccess() {
                        // Failures are only logged: the callback runs after execute has returned,
                        // so nothing can be thrown to the caller and the user sees no error
                        // message.
                        try {
                            removeLiveCopyLink();
                        } catch (Exception e) {
                            log.error("Error removing live copy link", e);
                        }
                    }

                    // Cancelling leaves the node unchanged.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private String getConfirmationQuestion() {
        return i18n.translate("removeLiveCopyLinkAction.actions.confirmationQuestion");
    }

    /**
     * Empty; the actual work is in removeLiveCopyLink, reached through the confirmation callback.
     */
    protected void onExecute(JcrItemAdapter item) throws RepositoryException {
    }

    protected void removeLiveCopyLink() throws Exception {

        final Item jcrItem = item.getJcrItem();
        // A selected property rather than a node is skipped with no save and no event.
        if (jcrItem.isNode()) {
            final Node referenceNode = (Node) jcrItem;

            // Each marker is removed only if present, so a node missing either one is still
            // handled.
            if (referenceNode.hasProperty("masterContentIdentifier")) {
                referenceNode.getProperty("masterContentIdentifier").remove();
            }

            if (NodeUtil.hasMixin(referenceNode, "mgnl:isLiveCopy")) {
                referenceNode.removeMixin("mgnl:isLiveCopy");
            }

            // One save persists both removals; the event is fired afterwards on the admincentral
            // bus, so listeners see the saved state.
            referenceNode.getSession().save();
            eventBus.fireEvent(new ContentChangedEvent(referenceNode, true));
        }

    }
}
