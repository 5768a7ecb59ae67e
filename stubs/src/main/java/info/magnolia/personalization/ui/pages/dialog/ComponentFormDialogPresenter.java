// Stand-in for the Magnolia type info.magnolia.personalization.ui.pages.dialog.ComponentFormDialogPresenter: builds
// a component's dialog, one section of text fields per tab, each field bound to the item through a transformer, and
// opens it in the current UI; its commit button tells the callback.
package info.magnolia.personalization.ui.pages.dialog;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.TextField;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.DialogView;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.FormPresenter;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;
import info.magnolia.ui.form.field.transformer.TransformedProperty;
import info.magnolia.ui.form.field.transformer.basic.BasicTransformer;
import info.magnolia.ui.vaadin.form.FormSection;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;

public class ComponentFormDialogPresenter {

    private final FormView view;

    public ComponentFormDialogPresenter(DialogDefinitionRegistry dialogDefinitionRegistry, ComponentProvider componentProvider, DialogActionExecutor executor,
                                        FormView view, I18nizer i18nizer, SimpleTranslator i18n, AvailabilityChecker checker,
                                        ContentConnector contentConnector, FormPresenter formPresenter) {
        this.view = view;
    }

    public DialogView start(Item item, FormDialogDefinition dialogDefinition, UiContext uiContext, EditorCallback callback) {
        for (FormDialogDefinition.Tab tab : dialogDefinition.getForm().getTabs()) {
            FormSection section = new FormSection();
            for (ConfiguredFieldDefinition fieldDefinition : tab.getFields()) {
                // Every field becomes a plain TextField whatever its definition's class; Magnolia
                // picks each field's factory by the definition's class.
                TextField field = new TextField(fieldDefinition.getName());
                field.setPropertyDataSource(new TransformedProperty(new BasicTransformer(item, fieldDefinition)));
                section.addComponent(field);
            }
            view.addFormSection(tab.getName(), section);
        }
        Window window = new Window();
        // One fixed commit button closes the window and reports success without validating or
        // running any configured action; Magnolia builds the buttons from the dialog definition's
        // actions and runs them through the action executor.
        window.setContent(new VerticalLayout((Component) view, new Button("commit", event -> {
            window.close();
            callback.onSuccess("commit");
        })));
        UI.getCurrent().addWindow(window);
        return view;
    }

    public FormView getView() {
        return view;
    }
}
