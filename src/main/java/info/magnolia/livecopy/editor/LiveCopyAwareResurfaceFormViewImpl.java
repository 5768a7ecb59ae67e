/*
 * Form view that, when the presenter enables it, wraps each field of every section in a horizontal
 * layout with a protect button beside it. Each button toggles its field's base property name in a
 * list kept on the form item under "propertiesToIgnore", the name LiveCopyContentDecorator reads
 * from nodes. The button icon records whether a field is protected, and all buttons of one form
 * item share that list.
 */
package info.magnolia.livecopy.editor;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.ui.AbstractField;

import info.magnolia.context.Context;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.icons.MagnoliaIcons;
import info.magnolia.livecopy.editor.component.ProtectFieldButton;
import info.magnolia.ui.dialog.formdialog.ResurfaceFormViewImpl;
import info.magnolia.ui.form.field.transformer.TransformedProperty;
import info.magnolia.ui.form.field.transformer.basic.BasicTransformer;
import info.magnolia.ui.vaadin.form.FormSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class LiveCopyAwareResurfaceFormViewImpl extends ResurfaceFormViewImpl {

    /**
     * False by default, so fields are shown as they are; the presenter sets it before sections are
     * added.
     */
    private boolean showProtectButton;

    @Inject
    LiveCopyAwareResurfaceFormViewImpl(SimpleTranslator i18n, Context context) {
        super(i18n, context);
    }

    @Override
    public void addFormSection(final String tabName, final FormSection inputFields) {
        // Works on a copy of the field list, since the section is changed while the results are
        // added back to it.
        addToggleButtonToComponents(inputFields.getComponents()).forEach(inputFields::addComponent);
        super.addFormSection(tabName, inputFields);
    }

    private List<Component> addToggleButtonToComponents(final List<Component> components) {
        return showProtectButton ?
                new ArrayList<>(components)
                        .stream()
                        .map(this::fieldLayout)
                        .collect(Collectors.toList())
                :
                new ArrayList<>(components);
    }

    /**
     * Assumes every section component is an AbstractField; a field with no data source still gets
     * a wrapper, but without a button.
     */
    private HorizontalLayout fieldLayout(Component component) {
        Property propertyDataSource = ((AbstractField) component).getPropertyDataSource();
        HorizontalLayout layout = new HorizontalLayout(component);
        if (propertyDataSource != null) {
            // The data source is assumed to be a TransformedProperty with a BasicTransformer,
            // whose related form item is the edited item.
            BasicTransformer propertyTransformer = (BasicTransformer) ((TransformedProperty) propertyDataSource).getTransformer();
            Property<List> propertiesToIgnore;
            // The first field creates the empty list and registers it on the item; later fields
            // find it, so one list is shared by all buttons.
            if (propertyTransformer.getRelatedFormItem().getItemProperty("propertiesToIgnore") != null) {
                propertiesToIgnore = (Property) propertyTransformer.getRelatedFormItem().getItemProperty("propertiesToIgnore");
            } else {
                propertiesToIgnore = new ObjectProperty<>(new LinkedList<>());
                propertyTransformer.getRelatedFormItem().addItemProperty("propertiesToIgnore", propertiesToIgnore);
            }
            final ProtectFieldButton protectFieldButton = new ProtectFieldButton();
            protectFieldButton.addStyleName("v-button-icon icon-button protect-field-button");
            String propertyName = propertyTransformer.getBasePropertyName();
            // Initial state: a listed name shows DISABLE_UPDATES with the "disable-updates" style,
            // otherwise ENABLE_UPDATES.
            if (propertiesToIgnore.getValue() != null && propertiesToIgnore.getValue().contains(propertyName)) {
                protectFieldButton.setIcon(MagnoliaIcons.DISABLE_UPDATES);
                protectFieldButton.addStyleName("disable-updates");
            } else {
                protectFieldButton.setIcon(MagnoliaIcons.ENABLE_UPDATES);
            }
            // The current icon is the toggle state. Example: "title" unlisted shows
            // ENABLE_UPDATES; one click switches to DISABLE_UPDATES and adds "title", a second
            // click switches back and removes it. The intersection cast makes the lambda
            // Serializable.
            protectFieldButton.addClickListener((Button.ClickListener & Serializable) event -> {
                Button button = event.getButton();
                if (MagnoliaIcons.DISABLE_UPDATES.equals(button.getIcon())) {
                    protectFieldButton.setIcon(MagnoliaIcons.ENABLE_UPDATES);
                    protectFieldButton.removeStyleName("disable-updates");
                    if (propertiesToIgnore.getValue() != null) {
                        propertiesToIgnore.getValue().remove(propertyName);
                    }
                } else {
                    protectFieldButton.setIcon(MagnoliaIcons.DISABLE_UPDATES);
                    protectFieldButton.addStyleName("disable-updates");
                    if (propertiesToIgnore.getValue() != null) {
                        propertiesToIgnore.getValue().add(propertyName);
                    } else {
                        // A null list value is replaced by a new list holding just this name.
                        propertiesToIgnore.setValue(new LinkedList() {{
                            add(propertyName);
                        }});
                    }
                }
            });
            // Replaces the plain wrapper; ratio 1 gives the field the spare width while the button
            // keeps its own size.
            layout = new HorizontalLayout(component, protectFieldButton);
            layout.setExpandRatio(component, 1);
            layout.setExpandRatio(protectFieldButton, 0);
        }
        // The caption moves to the wrapper, now the section's direct child, and is cleared on the
        // field so it is not shown twice.
        layout.setCaption(component.getCaption());
        layout.setSizeFull();
        layout.setSpacing(false);
        component.setCaption(null);
        return layout;
    }

    /**
     * Called by LiveCopyAwareFormDialogPresenter before the dialog starts.
     */
    public void setShowProtectButton(boolean showProtectButton) {
        this.showProtectButton = showProtectButton;
    }
}
