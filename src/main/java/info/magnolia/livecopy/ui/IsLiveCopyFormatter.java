/*
 * Renders a workbench table cell that marks a node's live-copy role. generateCell looks up the
 * row's JCR item, classifies the node, and wraps an HTML span with an icon class and a title in an
 * IsLiveCopyLabel. Nodes with the mgnl:isLiveCopy mixin go through handleLiveCopy, and nodes with
 * masterContent that have slave pages get the master icon. Any other node gets a label with empty
 * text.
 */
package info.magnolia.livecopy.ui;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.v7.ui.Table;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.ui.workbench.column.AbstractColumnFormatter;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsLiveCopyFormatter extends AbstractColumnFormatter<IsLiveCopyDefinition> {

    private static final Logger log = LoggerFactory.getLogger(IsLiveCopyFormatter.class);

    public IsLiveCopyFormatter(IsLiveCopyDefinition definition) {
        super(definition);
    }

    @Override
    public Object generateCell(final Table source, final Object itemId, final Object columnId) {
        Item jcrItem = getJcrItem(source, itemId);
        if (jcrItem == null || !jcrItem.isNode()) {
            // Rows without an item, or whose item is a property rather than a node, get no cell
            // content.
            return null;
        }
        Node node = (Node) jcrItem;
        String isLiveCopyState = "";
        String isLiveCopyStatusMessage = "";
        try {
            if (NodeUtil.hasMixin(node, "mgnl:isLiveCopy")) {
                isLiveCopyState = handleLiveCopy(node, isLiveCopyState, isLiveCopyStatusMessage);
            } else if (node.hasProperty("masterContent") && LiveCopyUtils.hasSlavePages(node.getIdentifier())) {
                // master
                isLiveCopyState += "icon-livecopy_master";
                // The title is empty here, because passing the message string to handleLiveCopy
                // cannot change this method's variable.
                isLiveCopyState = "<span class=\""+isLiveCopyState+"\" title=\""+isLiveCopyStatusMessage+"\"></span>";
            }
        } catch (RepositoryException e) {
            log.error("Fail while determining if this is a live copy", e);
            // A repository failure leaves the cell empty rather than showing a partial state.
            return null;
        }
        return new IsLiveCopyLabel(isLiveCopyState, ContentMode.HTML);
    }

    private String handleLiveCopy(Node node, String isLiveCopyState, String isLiveCopyStatusMessage) {
        try {
            // live copy
            if (node.hasProperty("liveCopyReferenceDropped")) {
                isLiveCopyState = "icon-disable_updates activation-status";
            } else {
                // Resolves the master by its stored identifier in the same session. A missing
                // property or master node throws and falls to the catch below, which shows the
                // disabled-updates icon.
                Node masterContent = node.getSession().getNodeByIdentifier(node.getProperty("masterContentIdentifier").getValue().getString());

                isLiveCopyState += "icon-livecopy_slave";
                isLiveCopyStatusMessage = "MasterContent: "+masterContent.getPath();
            }
        }catch (Exception e) {
            isLiveCopyState = "icon-disable_updates activation-status";
        }

        // Only the message is escaped, because the class string comes from fixed literals. For
        // example, a master at /news&events gives the title MasterContent: /news&amp;events.
        isLiveCopyState = "<span class=\""+isLiveCopyState+"\" title=\""+escapeAttribute(isLiveCopyStatusMessage)+"\"></span>";
        return isLiveCopyState;
    }

    /**
     * Replaces the five HTML-significant characters with entities so the value cannot close the
     * attribute early. Other characters pass through unchanged, and an empty string gives an empty
     * result.
     */
    private static String escapeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


}
