// Stand-in for the Magnolia type info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter: opens a window with
// the dialog's field, made by the factory registered for its definition; commit hands the field's value on.
package info.magnolia.ui.dialog.choosedialog;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.Field;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.definition.ConfiguredChooseDialogDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;

import javax.inject.Inject;

public class ChooseDialogPresenter {

    private final ComponentProvider componentProvider;
    private final FieldFactoryFactory fieldFactoryFactory;

    @Inject
    public ChooseDialogPresenter(ComponentProvider componentProvider, FieldFactoryFactory fieldFactoryFactory) {
        this.componentProvider = componentProvider;
        this.fieldFactoryFactory = fieldFactoryFactory;
    }

    /**
     * This stub ignores uiContext and selectedItemId, so no item is preselected and the window
     * opens in the current Vaadin UI; Magnolia opens the dialog in the given UI context with that
     * item selected.
     */
    public Window start(ChooseDialogCallback callback, ConfiguredChooseDialogDefinition definition, UiContext uiContext, String selectedItemId) {
        Field<?> field = fieldFactoryFactory.createFieldFactory(definition.getField(), componentProvider).createField();
        Window window = new Window(definition.getLabel());
        Button commit = new Button(definition.getActions().get("commit").getLabel(), event -> {
            window.close();
            callback.onItemChosen("commit", field.getValue());
        });
        Button cancel = new Button(definition.getActions().get("cancel").getLabel(), event -> {
            window.close();
            callback.onCancel();
        });
        window.setContent(new VerticalLayout(field, new HorizontalLayout(commit, cancel)));
        UI.getCurrent().addWindow(window);
        return window;
    }
}
