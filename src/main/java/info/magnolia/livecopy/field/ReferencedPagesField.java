/*
 * Shows the edited page and every live-copy page that references it as table rows with path,
 * activation icon and master or copy icon. Clicking a row opens that path in the pages browser and
 * closes all open windows. initContent checks the module licence, styles the parent, reads the JCR
 * node and then calls getReferences and addReferencesToGrid. layout and node are set in
 * initContent and read by those helpers, so the helpers depend on it running first.
 */
package info.magnolia.livecopy.field;

import com.google.common.collect.Lists;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.module.dependencies.field.factory.AppLocationFactory;
import info.magnolia.module.dependencies.field.factory.AppLocationFactoryImpl;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.location.LocationChangedEvent;
import info.magnolia.ui.vaadin.integration.jcr.AbstractJcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;
import info.magnolia.ui.workbench.column.StatusColumnFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom field for listing pages which are livecopy referenced pages.
 */
@SuppressWarnings("serial")
@StyleSheet("vaadin://themes/resurface/referencedPagesField.css")
public class ReferencedPagesField extends CustomField<Object> {

    private static final Logger log = LoggerFactory.getLogger(ReferencedPagesField.class);

    private static final String CSS_PREFIX = "referenced-pages-";

    private static final String WRAPPER_CSS_CLASS = CSS_PREFIX + "container";
    private static final String LAYOUT_CSS_CLASS = CSS_PREFIX + "layout";
    private static final String TABLE_CSS_CLASS = CSS_PREFIX + "table";
    private static final String FIELD_CSS_CLASS = CSS_PREFIX + "field";

    private static final String PAGES_APP = "pages";
    /**
     * Mapping passed with a page path to AppLocationFactoryImpl to build the pages-browser
     * location.
     */
    private static final String APP_MAPPING = "app:" + PAGES_APP + ":browser";

    private final Item relatedFieldItem;
    private final EventBus eventBus;
    private final SimpleTranslator translator;
    private final UiContext uiContext;
    private final LiveCopyModule liveCopyModule;

    private CssLayout layout;
    private Node node;

    public ReferencedPagesField(Item relatedFieldItem, @Named("admincentral") EventBus eventBus, SimpleTranslator translator, UiContext uiContext, LiveCopyModule liveCopyModule) {
        this.relatedFieldItem = relatedFieldItem;
        this.eventBus = eventBus;
        this.translator = translator;
        this.uiContext = uiContext;
        this.liveCopyModule = liveCopyModule;
    }

    @Override
    protected Component initContent() {
        layout = new CssLayout();
        layout.setSizeFull();
        layout.addStyleName(LAYOUT_CSS_CLASS);
        // With an invalid licence an error notification opens and an empty layout is returned, so
        // no table is built.
        if (!liveCopyModule.isLicenseValid()) {
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, true, translator.translate("license.invalid.error.message"));
            return layout;
        }

        // make the referencedPages field grow
        getParent().addStyleName(WRAPPER_CSS_CLASS);
        // Both style calls run before the item type check, so they are applied even when null is
        // returned below.
        addStyleName(FIELD_CSS_CLASS);

        if (relatedFieldItem instanceof AbstractJcrNodeAdapter) {
            final AbstractJcrNodeAdapter item = (AbstractJcrNodeAdapter) relatedFieldItem;
            node = item.getJcrItem();
            final Set<Node> references = getReferences();
            addReferencesToGrid(references);
            return layout;
        }
        log.warn("Item {} is not a JcrItemAdapter. Field will not be initialized.", relatedFieldItem);
        return null;
    }

    @Override
    public Class<?> getType() {
        return Object.class;
    }

    /**
     * Returns an empty set if the lookup fails; order does not matter because rows are later
     * sorted by creation time.
     */
    private Set<Node> getReferences() {
        Set<Node> references = new TreeSet<>();
        try {
            final NodeIterator referencedLiveCopyNodes = LiveCopyUtils.getReferencedLiveCopyPages(node);
            references = new HashSet<>(Lists.newArrayList(referencedLiveCopyNodes));
        } catch (RepositoryException e) {
            log.warn("Error getting references {} {}", node, e);
        }

        return references;
    }

    private void addReferencesToGrid(Set<Node> references) {
        final Table table = new Table();
        table.addStyleName(TABLE_CSS_CLASS);
        table.setWidth(690f, Sizeable.Unit.PIXELS);
        table.setEditable(false);
        table.setColumnHeaderMode(Table.ColumnHeaderMode.HIDDEN);
        // The table is added before the branch, so the title inserted at index 0 below ends up
        // above it.
        layout.addComponent(table);

        if (CollectionUtils.isNotEmpty(references)) {
            final Label title = new Label(translator.translate("livecopy.referencedLiveCopies.title"));
            layout.addComponent(title, 0);

            table.addContainerProperty("path", Label.class, null);
            table.addContainerProperty("status", Label.class, null);
            table.addContainerProperty("icon", Label.class, null);
            table.setColumnExpandRatio("path", 0.9f);
            table.setColumnExpandRatio("status", 0.05f);
            table.setColumnExpandRatio("icon", 0.05f);

            // The click reads the path label of the clicked row, which includes the master row; if
            // no location is found the event is not fired and the dialog stays open.
            table.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
                final Label label = (Label) event.getItem().getItemProperty("path").getValue();
                final String path = label.getValue();

                // Show referenced page and close window.
                final AppLocationFactory appFactory = new AppLocationFactoryImpl();
                final Location location = appFactory.getAppLocation(APP_MAPPING, path);
                if (null != location) {
                    // Fired on the admincentral bus injected in the constructor.
                    eventBus.fireEvent(new LocationChangedEvent(location));
                    closeDialog();
                }
            });

            // The master row comes first and bold, then the references in ascending jcr:created
            // order.
            addTableItemByType(table, node, true);
            references.stream()
                    .sorted(Comparator.comparingLong(this::jcrCreatedPropertyInMillis))
                    .forEachOrdered(reference -> addTableItemByType(table, reference, false));

            // One row more than the references to count the master, e.g. 3 references give a page
            // length of 4 with no scrolling.
            table.setPageLength(references.size() + 1);
        } else {
            final Label noReferences = new Label(translator.translate("contentreferences.controls.noReferences"));
            table.addContainerProperty("noReferences", Label.class, null);
            // Without references a single unselectable row with item id 0 shows the translated
            // message.
            table.addItem(new Object[]{noReferences}, 0);
            table.setPageLength(1);
            table.setSelectable(false);
        }
    }

    /**
     * Gives the jcr:created date as epoch milliseconds, used only as the sort key.
     */
    private long jcrCreatedPropertyInMillis(Node node) {
        final Calendar calendar = PropertyUtil.getDate(node, "jcr:created");
        return calendar.getTimeInMillis();
    }

    /**
     * Item id null lets the table generate one, so paths are not used as keys here. Any repository
     * error inside the try skips the whole row and is logged.
     */
    private void addTableItemByType(Table table, Node pageNode, boolean isMaster) {
        final Label path = new Label();
        final Label activation = new Label();
        final Label icon = new Label();
        try {
            path.setValue(pageNode.getPath());
            final String activationStatus = getActivationStatus(pageNode);
            activation.setValue(activationStatus);
            activation.setContentMode(ContentMode.HTML);

            final String iconType;
            if (isMaster) {
                path.setStyleName("font-bold", true);
                iconType = "<span class=\"icon-livecopy_master\"></span>";
            } else if (pageNode.hasProperty("liveCopyReferenceDropped")) {
                iconType = "<span class=\"icon-disable_updates\"></span>";
            } else {
                iconType = "<span class=\"icon-livecopy_slave\"></span>";
            }
            icon.setValue(iconType);
            icon.setContentMode(ContentMode.HTML);
            table.addItem(new Object[]{path, activation, icon}, null);
        } catch (RepositoryException e) {
            log.error("An error occurred while adding table item from node [{}]", pageNode, e);
        }
    }

    /**
     * Maps status 1 to MODIFIED, 2 to ACTIVATED, and any other value, including 0 after a failed
     * read, to NOT_ACTIVATED.
     */
    private String getActivationStatus(Node node) {
        int status;
        try {
            status = NodeTypes.Activatable.getActivationStatus(node);
        } catch (RepositoryException e) {
            status = 0;
        }
        final StatusColumnFormatter.ActivationStatus activationType;
        switch (status) {
            case 1:
                activationType = StatusColumnFormatter.ActivationStatus.MODIFIED;
                break;
            case 2:
                activationType = StatusColumnFormatter.ActivationStatus.ACTIVATED;
                break;
            default:
                activationType = StatusColumnFormatter.ActivationStatus.NOT_ACTIVATED;
                break;
        }

        // An empty span whose CSS class draws the icon, which is why the label uses HTML content
        // mode.
        return "<span class=\"" + activationType.getStyleName() + "\"></span>";
    }

    protected void closeDialog() {
        final UI ui = getUI();
        if (ui != null) {
            // The windows are copied first because closing a window removes it from the UI's own
            // collection while it is being iterated.
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
        }
    }

}
