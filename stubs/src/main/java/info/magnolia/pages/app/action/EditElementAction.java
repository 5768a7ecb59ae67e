// Stand-in for the Magnolia type info.magnolia.pages.app.action.EditElementAction: opens the dialog of a page
// element's template; saving it applies the item's changes to the node.
package info.magnolia.pages.app.action;

import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.personalization.ui.pages.dialog.ComponentFormDialogPresenter;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.action.Action;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.RepositoryException;

public class EditElementAction implements Action {

    private final JcrNodeAdapter item;
    private final ComponentFormDialogPresenter presenter;
    private final UiContext uiContext;
    private final TemplateDefinitionRegistry templateDefinitionRegistry;
    private final DialogDefinitionRegistry dialogDefinitionRegistry;

    public EditElementAction(JcrNodeAdapter item, ComponentFormDialogPresenter presenter, UiContext uiContext,
                             TemplateDefinitionRegistry templateDefinitionRegistry, DialogDefinitionRegistry dialogDefinitionRegistry) {
        this.item = item;
        this.presenter = presenter;
        this.uiContext = uiContext;
        this.templateDefinitionRegistry = templateDefinitionRegistry;
        this.dialogDefinitionRegistry = dialogDefinitionRegistry;
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            String dialogId = templateDefinitionRegistry.getProvider(NodeTypes.Renderable.getTemplate(item.getJcrItem())).get().getDialog();
            presenter.start(item, dialogDefinitionRegistry.getProvider(dialogId).get(), uiContext, new EditorCallback() {
                @Override
                public void onSuccess(String actionName) {
                    try {
                        // Here the callback itself applies the item's changes and saves the
                        // session; in Magnolia the dialog's save action writes the node, and the
                        // edit action's callback only signals the change and closes the dialog.
                        item.applyChanges().getSession().save();
                    } catch (RepositoryException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (RepositoryException e) {
            throw new ActionExecutionException("Can't open the dialog of " + item.getJcrItem(), e);
        }
    }
}
