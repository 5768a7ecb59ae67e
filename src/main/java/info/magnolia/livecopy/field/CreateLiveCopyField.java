/*
 * Builds a multi-select table of places where a live copy of the edited page could be created,
 * plus a fixed root "/" row, and writes the table's selection into the field's property data
 * source. initContent takes the JCR node from the related item, getSlaveTargets computes the
 * candidate parent pages and addReferencesToGrid turns them into rows keyed by path. masterNode
 * and table are set during initContent and read by the private helpers, so those helpers only work
 * once initContent has assigned them.
 */
package info.magnolia.livecopy.field;

import com.google.common.collect.Lists;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.Label;

import info.magnolia.livecopy.LiveCopyModule;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.vaadin.grid.MagnoliaTable;
import info.magnolia.ui.vaadin.integration.jcr.AbstractJcrNodeAdapter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Field for creating livecopies.
 */
@SuppressWarnings("serial")
@StyleSheet("vaadin://themes/resurface/createLiveCopyField.css")
public class CreateLiveCopyField extends CustomField<Object> {

    private static final Logger log = LoggerFactory.getLogger(CreateLiveCopyField.class);

    private final Item relatedFieldItem;
    private Node masterNode;
    private MagnoliaTable table;

    /**
     * Only stores the item; the JCR node is read later, when Vaadin asks for the content.
     */
    public CreateLiveCopyField(Item relatedFieldItem) {
        this.relatedFieldItem = relatedFieldItem;
        // setSizeFull runs first so the fixed 200px height then replaces the full height while the
        // full width stays.
        setSizeFull();
        setHeight("200px");
        setStyleName("choose-livecopy-page-dialog");
    }

    @Override
    protected Component initContent() {
        // Any other item type gets a warning and a null content component, so no table is built.
        if (this.relatedFieldItem instanceof AbstractJcrNodeAdapter) {
            final AbstractJcrNodeAdapter item = (AbstractJcrNodeAdapter) this.relatedFieldItem;

            masterNode = item.getJcrItem();
            final Set<Node> targets = getSlaveTargets();
            addReferencesToGrid(targets);
            return table;
        }
        log.warn("Item {} is not a JcrItemAdapter. Field will not be initialized.", this.relatedFieldItem);
        return null;
    }

    @Override
    public Class<?> getType() {
        // Object because a multi-select table's value is a set of item ids, here page paths.
        return Object.class;
    }

    /**
     * Returns an empty set when the master sits at depth 1 or less, or when a repository call
     * fails, so the table then shows only the root row.
     */
    private Set<Node> getSlaveTargets() {
        Set<Node> references = new TreeSet<>();
        try {
            if (masterNode.getDepth() > 1) {
                LiveCopyModule liveCopyModule = Components.getComponent(LiveCopyModule.class);
                // Without a home template, candidates are the live-copy pages that reference the
                // master's parent; with one, the module-level target locations are used unchanged.
                if (liveCopyModule.getHomeTemplate() == null) {
                    final NodeIterator referencedLiveCopyNodes = LiveCopyUtils.getReferencedLiveCopyPages(masterNode.getParent());
                    references = new HashSet<>(Lists.newArrayList(referencedLiveCopyNodes));
                    // Drops candidates that already hold a child named like the master; e.g. for
                    // master /a/b, a page /c referencing /a that already has /c/b is removed.
                    references.removeIf(x -> {
                        try {
                            return x.getNodes(masterNode.getName()).hasNext();
                        } catch (RepositoryException e) {
                            // A failed lookup keeps that candidate, since the lambda then returns
                            // false.
                            log.error("Error while removing already referenced nodes", e);
                        }
                        return false;
                    });
                } else {
                    final List<Node> targetSlaveLocations = LiveCopyUtils.getTargetSlaveLocations(masterNode, liveCopyModule.getHomeTemplate());
                    references = new HashSet<>(Lists.newArrayList(targetSlaveLocations));
                }
            }
        } catch (RepositoryException e) {
            log.warn("Error getting references {} {}", masterNode, e);
        }

        return references;
    }

    private void addReferencesToGrid(Set<Node> references) {
        // Rows use the node path as item id, so the selection passed on is a set of path strings.
        table = new MagnoliaTable();
        table.addStyleName("no-header-checkbox");
        table.setWidth(690f, Sizeable.Unit.PIXELS);
        table.setEditable(false);
        table.setHeightUndefined();
        table.setData("Master stuff");
        table.addContainerProperty("Page name", Label.class, null);
        // The column id ends with a space and must be spelled the same in setColumnExpandRatio
        // below.
        table.addContainerProperty("Page path ", Label.class, null);
        table.setMultiSelect(true);
        // Called after the width and height calls, so the table fills its container in both
        // directions.
        table.setSizeFull();
        table.setColumnExpandRatio("Page name", 0.3f);
        table.setColumnExpandRatio("Page path ", 0.7f);

        if (CollectionUtils.isNotEmpty(references)) {
            for (Node reference : references) {
                final Label title = new Label();
                final Label path = new Label();
                try {
                    title.setValue(reference.getName());
                    path.setValue(reference.getPath());
                } catch (RepositoryException e) {
                    // The row is still attempted; if getPath fails again below, that row is
                    // skipped and logged.
                    log.error("Error getting properties from node {}", reference);
                }
                try {
                    table.addItem(new Object[]{title, path}, reference.getPath());
                } catch (UnsupportedOperationException | RepositoryException e) {
                    log.error("Error while assembling live copy placement dialog", e);
                }
            }
        }

        // Hack to access root node.
        table.addItem(new Object[]{new Label(), new Label("/")}, "/");
        // The intersection cast makes the lambda Serializable, as Vaadin listeners are kept in the
        // serializable session.
        table.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> getPropertyDataSource().setValue(event.getProperty().getValue()));
    }

}
