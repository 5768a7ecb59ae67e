/*
 * Rewrites page links on a selected page and all its descendant pages after the user confirms,
 * with an option to protect the rewritten fields. execute checks the licence, then delegates to
 * the inherited repository action, which calls onExecute with the item. onExecute opens a modal
 * dialog with a protect-field checkbox. On confirm, onSuccess has the helper rewrite the selected
 * node and then each descendant page, saving each descendant's session, and reports success or
 * failure in a notification.
 */
package info.magnolia.livecopy.actions;

import com.vaadin.data.HasValue;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.predicate.NodeTypePredicate;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.editor.component.ConfirmDialogCheckBox;
import info.magnolia.ui.AlertBuilder;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.framework.action.AbstractRepositoryAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.io.Serializable;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurable action implementation, used to retarget page links to their LiveCopy targets.
 */
public class RewirePageLinksAction extends AbstractRepositoryAction<RewirePageLinksActionDefinition> {

    private static final Logger log = LoggerFactory.getLogger(RewirePageLinksAction.class);
    private final SimpleTranslator i18n;
    /**
     * The helper does the link rewriting and carries its own definition, which the checkbox
     * listener updates.
     */
    private final RewirePageLinksHelper rewirePageLinksHelper;
    private final LiveCopyModule liveCopyModule;

    @Inject
    RewirePageLinksAction(RewirePageLinksActionDefinition definition, JcrItemAdapter item,
                          @Named("app") EventBus eventBus,
                          SimpleTranslator i18n,
                          RewirePageLinksHelper rewirePageLinksHelper,
                          LiveCopyModule liveCopyModule) {
        // The superclass holds the item and the app event bus used by the inherited execute flow.
        super(definition, item, eventBus);
        this.i18n = i18n;
        this.rewirePageLinksHelper = rewirePageLinksHelper;
        this.liveCopyModule = liveCopyModule;
    }

    /**
     * Constructor maintained only for backward compatibility.
     *
     * @deprecated use {@link #RewirePageLinksAction(RewirePageLinksActionDefinition, JcrItemAdapter, EventBus, SimpleTranslator, RewirePageLinksHelper, LiveCopyModule)} instead
     */
    @Deprecated
    RewirePageLinksAction(RewirePageLinksActionDefinition definition, JcrItemAdapter item, @Named("app") EventBus eventBus, Shell shell, SimpleTranslator i18n, RewirePageLinksHelper rewirePageLinksHelper, LiveCopyModule liveCopyModule) {
        // The Shell argument is dropped and the remaining arguments are forwarded to the injected
        // constructor.
        this(definition, item, eventBus, i18n, rewirePageLinksHelper, liveCopyModule);
    }

    @Override
    public void execute() throws ActionExecutionException {
        if (!liveCopyModule.isLicenseValid()) {
            Notification.show(i18n.translate("license.invalid.error.message"), Notification.Type.ERROR_MESSAGE);
            return;
        }

        // With a valid licence, the inherited flow drives onExecute for the selected item.
        super.execute();
    }

    @Override
    protected void onExecute(JcrItemAdapter item) {
        final VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.addComponent(new Label(i18n.translate("rewirePageLinksAction.actions.confirmationDescription")));
        verticalLayout.addComponent(new HorizontalLayout());
        verticalLayout.addComponent(new HorizontalLayout());

        final ConfirmDialogCheckBox disableUpdate = new ConfirmDialogCheckBox(i18n.translate("rewirePageLinksAction.options.checkbox.protect.field"));
        disableUpdate.addStyleName("lc-checkbox");
        // The initial state comes from this action's definition, while changes are stored on the
        // helper's definition rather than this one.
        disableUpdate.setValue(getDefinition().getProtectFieldAfterRewireAction());
        disableUpdate.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            rewirePageLinksHelper.getDefinition().setProtectFieldAfterRewireAction(event.getValue());
        });
        verticalLayout.addComponent(disableUpdate);

        // Only confirming triggers onSuccess; declining leaves all links unchanged.
        final Window confirmDialog = AlertBuilder.confirmDialog(i18n.translate("rewirePageLinksAction.actions.confirmationTitle"))
                .withLevel(Notification.Type.HUMANIZED_MESSAGE)
                .withContent(verticalLayout)
                .withConfirmationHandler(this::onSuccess)
                .withConfirmButtonCaption(i18n.translate("rewirePageLinksAction.actions.confirmText"))
                .withDeclineButtonCaption(i18n.translate("rewirePageLinksAction.actions.cancelText"))
                .buildAndOpen();

        confirmDialog.addStyleName(MessageStyleTypeEnum.INFO.getCssClass());
        confirmDialog.setModal(true);
    }

    void onSuccess() {
        try {
            // If the item is not a node, the cast throws, and the catch below reports this as a
            // failure.
            Node node = (Node) item.getJcrItem();

            // Descendant pages are collected before any rewriting, and the selected node itself is
            // handled separately just after.
            Iterable<Node> childPageNodes = NodeUtil.collectAllChildren(node, new NodeTypePredicate("mgnl:page"));
            rewirePageLinksHelper.rewritePageLinks(node);
            for (Node childPageNode : childPageNodes) {
                rewirePageLinksHelper.rewritePageLinks(childPageNode);
                // Each descendant page's session is saved right after its own rewrite.
                childPageNode.getSession().save();
            }
            Notification.show(i18n.translate("rewirePageLinksAction.actions.successMessage"), Notification.Type.HUMANIZED_MESSAGE);
        } catch (Exception e) {
            log.error("Unexpected error rewiring links", e);
            Notification.show(i18n.translate("rewirePageLinksAction.actions.failureMessage"), Notification.Type.ERROR_MESSAGE);
            throw new RuntimeException(e);
        }
    }

    private String getConfirmationQuestion() {
        return i18n.translate("rewirePageLinksAction.actions.confirmationQuestion");
    }

}
