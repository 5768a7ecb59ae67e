/*
 * Asks the user to confirm propagating master content to the live copy, then runs the configured
 * command on each selected item. execute first checks the module licence, then builds a modal
 * dialog whose captions come from one of two translation key prefixes, chosen by the definition's
 * recursive flag. An auto-rewire checkbox writes its value straight into the definition. On
 * confirmation, onSuccess loops over the injected items. For each item, executeOnItem marks it as
 * current before the inherited command run, and buildParams adds the recursive and auto-rewire
 * flags from that same definition to the command parameters.
 */
package info.magnolia.livecopy.actions;

import com.vaadin.data.HasValue;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import info.magnolia.commands.CommandsManager;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.editor.component.ConfirmDialogCheckBox;
import info.magnolia.ui.AlertBuilder;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.framework.action.AbstractCommandAction;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Item;

/**
 * An action to propagate the master content to the Live Copy.
 */
public class PropagateMasterContentChangesAction<D extends PropagateMasterContentChangesActionDefinition> extends AbstractCommandAction<D> {

    private final SimpleTranslator i18n;
    /**
     * Kept here because onSuccess iterates the selection after the dialog is confirmed; the same
     * list is also passed to the superclass.
     */
    private final List<JcrItemAdapter> items;
    private final LiveCopyModule liveCopyModule;

    @Inject
    PropagateMasterContentChangesAction(D definition, List<JcrItemAdapter> items, UiContext uiContext, SimpleTranslator i18n,
                                        CommandsManager commandsManager, LiveCopyModule liveCopyModule) {
        super(definition, items, commandsManager, uiContext, i18n);
        this.i18n = i18n;
        this.items = items;
        this.liveCopyModule = liveCopyModule;
    }

    /**
     * Constructor maintained only for backward compatibility.
     *
     * @deprecated use {@link #PropagateMasterContentChangesAction(PropagateMasterContentChangesActionDefinition, List, UiContext, SimpleTranslator, CommandsManager, LiveCopyModule)} instead
     */
    @Deprecated
    PropagateMasterContentChangesAction(D definition, List<JcrItemAdapter> items, UiContext uiContext, SimpleTranslator i18n, CommandsManager commandsManager, LiveCopyModule liveCopyModule, Shell shell) {
        // The Shell argument is dropped and everything else goes to the injected constructor.
        this(definition, items, uiContext, i18n, commandsManager, liveCopyModule);
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Without a valid licence only an error notification is shown, and no dialog opens.
        if (!liveCopyModule.isLicenseValid()) {
            Notification.show(i18n.translate("license.invalid.error.message"), Notification.Type.ERROR_MESSAGE);
            return;
        }

        // The recursive flag picks the key prefix, e.g. recursive true yields
        // "propagateMasterContentChangesIncludingSubnodes.actions.confirmationTitle" for the
        // title. The checkbox caption further down uses a fixed prefix instead.
        final String actionName = getDefinition().isRecursive() ? "propagateMasterContentChangesIncludingSubnodes" : "propagateMasterContentChangesAction";

        final VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.addComponent(new Label(i18n.translate(actionName + ".actions.confirmationDescription")));
        verticalLayout.addComponent(new HorizontalLayout());

        final ConfirmDialogCheckBox autoRewire = new ConfirmDialogCheckBox(i18n.translate("propagateMasterContentChangesAction.options.checkbox.autoRewire"));
        autoRewire.addStyleName("lc-checkbox");
        // The checkbox starts from the definition's value, and the listener writes each change
        // back to the definition, so buildParams sees the user's last choice; the intersection
        // cast makes the lambda Serializable.
        autoRewire.setValue(getDefinition().isAutoRewire());
        autoRewire.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            getDefinition().setAutoRewire(event.getValue());
        });
        verticalLayout.addComponent(autoRewire);

        // Only confirming runs onSuccess; declining closes the dialog and nothing is propagated.
        final Window confirmDialog = AlertBuilder.confirmDialog(i18n.translate(actionName + ".actions.confirmationTitle"))
                .withLevel(Notification.Type.HUMANIZED_MESSAGE)
                .withContent(verticalLayout)
                .withConfirmationHandler(this::onSuccess)
                .withConfirmButtonCaption(i18n.translate(actionName + ".actions.confirmText"))
                .withDeclineButtonCaption(i18n.translate(actionName + ".actions.cancelText"))
                .buildAndOpen();

        confirmDialog.addStyleName(MessageStyleTypeEnum.INFO.getCssClass());
        confirmDialog.setModal(true);
    }

    /**
     * Items are processed in list order, and the first failing item stops the loop. Its checked
     * exception is rethrown unchecked because onSuccess declares no checked exceptions.
     */
    private void onSuccess() {
        try {
            for (JcrItemAdapter item : items) {
                executeOnItem(item);
            }
        } catch (ActionExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void executeOnItem(JcrItemAdapter item) throws ActionExecutionException {
        // The current item is set before delegating, so the inherited command run works on this
        // item.
        setCurrentItem(item);
        super.executeOnItem(item);
    }

    @Override
    protected Map<String, Object> buildParams(Item jcrItem) {
        // A flag is added only when true; when false the key is absent rather than set to false.
        Map<String, Object> params = super.buildParams(jcrItem);
        if (getDefinition().isRecursive()) {
            params.put("isRecursive", true);
        }
        if (getDefinition().isAutoRewire()) {
            params.put("isAutoRewire", true);
        }
        return params;
    }
}
