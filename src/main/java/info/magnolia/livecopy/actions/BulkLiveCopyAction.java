/*
 * Creates live copies of the first selected item, with targets chosen in a dialog, by running the
 * "createLiveCopy" command. execute checks the license and builds a choose dialog definition in
 * code that holds a CreateLiveCopyFieldDefinition. It then sets up a UI-context-bound component
 * provider that hands the current item to any constructor parameter that can take a
 * JcrNodeAdapter. When the user chooses, the callback stores the chosen value in selectedItemsIds
 * and then runs executeOnItem on the current item. buildParams adds that value to the command
 * parameters. onPostExecute announces the changed source item on the admincentral bus.
 */
package info.magnolia.livecopy.actions;

import com.vaadin.ui.Notification;

import info.magnolia.commands.CommandsManager;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.field.CreateLiveCopyFieldDefinition;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.ParameterResolver;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.contentapp.choosedialog.ChooseDialogComponentProviderUtil;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;
import info.magnolia.ui.dialog.definition.ConfiguredChooseDialogDefinition;
import info.magnolia.ui.framework.action.AbstractCommandAction;
import info.magnolia.ui.framework.ioc.BeanStore;
import info.magnolia.ui.framework.ioc.SessionStore;
import info.magnolia.ui.framework.ioc.UiContextBoundComponentProvider;
import info.magnolia.ui.framework.ioc.UiContextReference;
import info.magnolia.ui.vaadin.integration.NullItem;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Item;

public class BulkLiveCopyAction extends AbstractCommandAction<BulkLiveCopyActionDefinition> {

    private final ComponentProvider componentProvider;
    private final LiveCopyModule liveCopyModule;
    private final EventBus eventBus;
    /**
     * Mutable state shared by the dialog callback and buildParams. It is null until a choice is
     * made, and it must be assigned before executeOnItem so the command sees the new value.
     */
    private Object selectedItemsIds;

    @Inject
    BulkLiveCopyAction(BulkLiveCopyActionDefinition definition,
                       JcrNodeAdapter item,
                       ComponentProvider componentProvider,
                       UiContext uiContext,
                       CommandsManager commandsManager,
                       SimpleTranslator translator,
                       LiveCopyModule liveCopyModule,
                       @Named("admincentral") EventBus eventBus) {
        super(definition, item, commandsManager, uiContext, translator);
        this.componentProvider = componentProvider;
        this.liveCopyModule = liveCopyModule;
        this.eventBus = eventBus;
    }

    @Deprecated
    BulkLiveCopyAction(BulkLiveCopyActionDefinition definition,
                       JcrNodeAdapter item,
                       ComponentProvider componentProvider,
                       UiContext uiContext,
                       CommandsManager commandsManager,
                       SimpleTranslator translator,
                       LiveCopyModule liveCopyModule,
                       @Named("admincentral") EventBus eventBus,
                       Shell shell) {
        this(definition, item, componentProvider, uiContext, commandsManager, translator, liveCopyModule, eventBus);
    }

    @Override
    public void execute() {
        // With an invalid license, no dialog opens and no command runs.
        if (!liveCopyModule.isLicenseValid()) {
            Notification.show(getI18n().translate("license.invalid.error.message"), Notification.Type.ERROR_MESSAGE);
            return;
        }
        ConfiguredChooseDialogDefinition dialogDefinition = new ConfiguredChooseDialogDefinition();
        // Assumes the freshly built definition already holds an action named "commit"; only its
        // label is replaced here.
        ConfiguredActionDefinition commit = (ConfiguredActionDefinition) dialogDefinition.getActions().get("commit");
        commit.setLabel(getI18n().translate("createLiveCopyAction.actions.confirmText"));
        dialogDefinition.setField(new CreateLiveCopyFieldDefinition());
        dialogDefinition.setLabel(getI18n().translate("createLiveCopyAction.actions"));
        // Only the first selected item becomes the source; any further selected items are ignored.
        setCurrentItem((JcrItemAdapter) getItems().get(0));
        UiContextBoundComponentProvider chooserComponentProvider = ChooseDialogComponentProviderUtil.createChooseDialogComponentProvider(dialogDefinition, componentProvider);
        UiContextReference uiContextReference = chooserComponentProvider.getUiContextReference();
        // The bean store is keyed by the dialog's UI context, so components created in that
        // context can find the current item by the JcrNodeAdapter type.
        BeanStore beanStore = SessionStore.access().getBeanStore(uiContextReference);
        beanStore.put(JcrNodeAdapter.class, getCurrentItem());
        UiContextBoundComponentProvider masterNodeAwareComponentProvider = new UiContextBoundComponentProvider(uiContextReference) {
            @Override
            public <T> T newInstanceWithParameterResolvers(Class<T> type, ParameterResolver... parameters) {
                // The array is one slot longer than the caller's resolvers. With 2 parameters it
                // has length 3: indexes 0 and 1 are copied from the caller, and index 2 holds the
                // item resolver.
                final ParameterResolver[] parameterResolvers = new ParameterResolver[parameters.length + 1];
                parameterResolvers[parameters.length] = parameter -> {
                    // isAssignableFrom matches JcrNodeAdapter and each of its supertypes. A
                    // parameter declared as Object, or as any type JcrNodeAdapter extends or
                    // implements, also receives the current item.
                    if (parameter.getParameterType().isAssignableFrom(JcrNodeAdapter.class)) {
                        return getCurrentItem();
                    }
                    return ParameterResolver.UNRESOLVED;
                };
                System.arraycopy(parameters, 0, parameterResolvers, 0, parameters.length);
                return super.newInstanceWithParameterResolvers(type, parameterResolvers);
            }
        };

        // Stored so later ComponentProvider lookups in this UI context get the wrapper, and
        // objects built there also receive the current item.
        beanStore.put(ComponentProvider.class, masterNodeAwareComponentProvider);
        // The presenter is built by the wrapper, and the wrapper is handed to it, so the dialog's
        // own components are resolved the same way.
        final ChooseDialogPresenter chooseDialogPresenter = masterNodeAwareComponentProvider.newInstance(ChooseDialogPresenter.class, masterNodeAwareComponentProvider);
        chooseDialogPresenter.start(dialogCallback(), dialogDefinition, getUiContext(), null);
    }

    private ChooseDialogCallback dialogCallback() {
        return new ChooseDialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onItemChosen(String actionName, Object itemId) {
                try {
                    // A NullItem means nothing usable was chosen, so the field is left unchanged
                    // and no command runs.
                    if (itemId instanceof NullItem) {
                        return;
                    }
                    selectedItemsIds = itemId;
                    BulkLiveCopyAction.this.executeOnItem(BulkLiveCopyAction.this.getCurrentItem());
                } catch (ActionExecutionException e) {
                    // The checked exception is rethrown unchecked, because onItemChosen cannot
                    // declare it.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    @Override
    protected void onPostExecute() throws Exception {
        // The event carries the id of the source item, not the ids of the chosen targets.
        eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(getCurrentItem().getJcrItem()), true));
    }

    @Override
    protected Map<String, Object> buildParams(Item jcrItem) {
        Map<String, Object> params = super.buildParams(jcrItem);
        // The dialog's value is passed as-is under "selectedItemsIds", without conversion; it is
        // null if no choice has been made.
        params.put("selectedItemsIds", selectedItemsIds);
        return params;
    }
}
