/*
 * Component dialog presenter that decides, before the dialog starts, whether the form view shows
 * per-field protect buttons. They are shown only when the editor callback class is declared inside
 * EditElementAction or a subclass, and the edited node has the mgnl:isLiveCopy mixin. The callback
 * must be stored first, because that check reads it through getEditorCallback.
 */
package info.magnolia.livecopy.editor;

import com.vaadin.v7.data.Item;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.pages.app.action.EditElementAction;
import info.magnolia.personalization.ui.pages.dialog.ComponentFormDialogPresenter;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.DialogView;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.FormPresenter;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.jcr.RepositoryException;

public class LiveCopyAwareFormDialogPresenter extends ComponentFormDialogPresenter {

    /**
     * Set in start; null until then.
     */
    private EditorCallback editorCallback;

    @Inject
    LiveCopyAwareFormDialogPresenter(DialogDefinitionRegistry dialogDefinitionRegistry, ComponentProvider componentProvider, DialogActionExecutor executor, FormView view, I18nizer i18nizer, SimpleTranslator i18n, AvailabilityChecker checker, ContentConnector contentConnector, FormPresenter formPresenter) {
        super(dialogDefinitionRegistry, componentProvider, executor, view, i18nizer, i18n, checker, contentConnector, formPresenter);
    }

    @Override
    public DialogView start(Item item, FormDialogDefinition dialogDefinition, UiContext uiContext, EditorCallback callback) {
        // Must be assigned before shouldShowProtectButton runs, as that method reads it.
        editorCallback = callback;
        ((LiveCopyAwareResurfaceFormViewImpl)getView()).setShowProtectButton(shouldShowProtectButton(item));
        // The cast above assumes the injected view is LiveCopyAwareResurfaceFormViewImpl; the flag
        // is set before delegating to super.start, so sections added from then on use it.
        return super.start(item, dialogDefinition, uiContext, callback);
    }

    public EditorCallback getEditorCallback() {
        return editorCallback;
    }

    private boolean shouldShowProtectButton(Item item) {
        try {
            // Passes for callbacks declared inside EditElementAction, such as an anonymous class
            // there; the item is assumed to be a JcrNodeAdapter.
            return EditElementAction.class.isAssignableFrom(getEditorCallback().getClass().getEnclosingClass())
                    && NodeUtil.hasMixin(((JcrNodeAdapter)item).getJcrItem(), "mgnl:isLiveCopy");
        } catch (RepositoryException e) {
            // RepositoryException from the mixin check is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
