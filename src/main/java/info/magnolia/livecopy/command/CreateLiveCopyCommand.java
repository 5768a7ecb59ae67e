/*
 * Builds live copies of a master node under each target node named in the context. The master and
 * each descendant get a masterContent flag, and each gets a counterpart in the target that carries
 * the master's mixins, the mgnl:isLiveCopy mixin, a weak reference back to its master and copies
 * of its unprotected properties. execute resolves each target by path in the master's session and
 * calls createLiveCopy. createLiveCopy adds the copy root under a unique name, then
 * generateChildReferenceNodes rebuilds the descendant tree path by path, and setupLiveCopyNode
 * fills in each node. Besides the saves inside markAsMasterNode, the session is saved once after
 * all descendants are built.
 */
package info.magnolia.livecopy.command;

import info.magnolia.commands.impl.RuleBasedCommand;
import info.magnolia.context.Context;
import info.magnolia.jcr.util.NodeNameHelper;
import info.magnolia.jcr.util.NodeUtil;

import java.util.Set;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.NodeType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create the live copy using jcr 2.0 API.
 *
 */
public class CreateLiveCopyCommand extends RuleBasedCommand {

    public static final String DEFAULT_NEW_ITEM_NAME = "untitled";
    private static final Logger log = LoggerFactory.getLogger(CreateLiveCopyCommand.class);
    private final NodeNameHelper nodeNameHelper;

    @Inject
    CreateLiveCopyCommand(NodeNameHelper nodeNameHelper) {
        this.nodeNameHelper = nodeNameHelper;
    }

    @Override
    public boolean execute(Context context) throws Exception {
        final Node liveCopyMaster = this.getJCRNode(context);
        // Each entry is passed to Session.getNode, so the set must hold absolute node paths in the
        // master's workspace.
        Set<String> selectedTargets = (Set<String>) context.getAttribute("selectedItemsIds");

        for (String target: selectedTargets) {
            try {
                final Node targetNode = liveCopyMaster.getSession().getNode(target);
                if (targetNode != null) {
                    log.info("launching create livecopy command for the master: {} and target: {}", liveCopyMaster.getPath(), targetNode.getPath());
                    createLiveCopy(liveCopyMaster, targetNode);
                }
            } catch (RepositoryException e) {
                log.error("Error while creating live copy", e);
                // The first failing target ends the loop, and copies already saved for earlier
                // targets remain.
                return false;
            }
        }
        
        return true;
    }

    /**
     * The flag is the string "true" and is written only when absent, so repeated copies of one
     * master leave it alone. The save persists every pending change in the session, not only this
     * flag, and errors are logged and swallowed.
     */
    protected void markAsMasterNode(Node node) {
        try {
            if (!node.hasProperty("masterContent")) {
                node.setProperty("masterContent", "true");
                node.getSession().save();
            }
        } catch (RepositoryException e) {
            log.error("Error while looking for master content identifier", e);
        }
    }

    public void createLiveCopy(Node selectedMasterContentNode, Node liveCopyTargetNode) throws RepositoryException {
        markAsMasterNode(selectedMasterContentNode);
        // The master's name is passed to NodeNameHelper to get a name not yet used under the
        // target.
        String newReferenceRootName = getUniqueNewItemName(liveCopyTargetNode, selectedMasterContentNode.getName());
        Node newReferenceNode = liveCopyTargetNode.addNode(newReferenceRootName, selectedMasterContentNode.getPrimaryNodeType().getName());
        setupLiveCopyNode(selectedMasterContentNode, newReferenceNode);

        Iterable<Node> masterPageChildNodes = NodeUtil.collectAllChildren(selectedMasterContentNode);
        try {
            generateChildReferenceNodes(selectedMasterContentNode, newReferenceNode, masterPageChildNodes);
            // One save commits the copy root and all descendant copies. A failure is logged and
            // rethrown to execute, which catches repository errors.
            selectedMasterContentNode.getSession().save();
            log.info("Created reference copy for: {} copy is located in: {}", selectedMasterContentNode.getPath(), newReferenceNode.getPath());
        } catch (Exception e) {
            log.error("Error while creating reference copy", e);
            throw e;
        }
    }

    protected void generateChildReferenceNodes(Node selectedMasterContentNode, Node newReferenceNode, Iterable<Node> masterPageChildNodes) throws RepositoryException {
        int masterRootNodeDepth = selectedMasterContentNode.getDepth();
        for (Node masterNode : masterPageChildNodes) {
            String masterPath = masterNode.getPath();
            markAsMasterNode(masterNode);
            // Finds the slash that starts the part of the path below the master. With the master
            // at /site/master (depth 2) and a child at /site/master/a/b, the third slash begins
            // /a/b, which is appended to the copy root path, such as /target/master, giving
            // /target/master/a/b.
            int indexOf = StringUtils.ordinalIndexOf(masterPath, "/", masterRootNodeDepth + 1);
            String newPath = newReferenceNode.getPath() + masterPath.substring(indexOf);
            log.info("Creating live copy page for: {} liveCopy page is: {}", masterPath, newPath);
            // Nodes on the path that do not exist yet are created with the master root's primary
            // type, and the target node is then set up from its own master.
            Node childReferenceNode = NodeUtil.createPath(selectedMasterContentNode.getSession().getRootNode(), newPath, selectedMasterContentNode.getPrimaryNodeType().getName());
            setupLiveCopyNode(masterNode, childReferenceNode);
            childReferenceNode.setPrimaryType(masterNode.getPrimaryNodeType().getName());
        }

    }

    protected void setupLiveCopyNode(Node masterNode, Node referenceNode) throws RepositoryException {
        // Mixins are added before properties are copied, so properties defined by those mixin
        // types can be set on the copy.
        for (NodeType nodeType : masterNode.getMixinNodeTypes()) {
            referenceNode.addMixin(nodeType.getName());
        }
        referenceNode.setPrimaryType(masterNode.getPrimaryNodeType().getName());
        referenceNode.addMixin("mgnl:isLiveCopy");
        // A weak reference does not enforce referential integrity, so the link does not block
        // removal of the master.
        referenceNode.setProperty("masterContentIdentifier", masterNode.getIdentifier(), PropertyType.WEAKREFERENCE);
        PropertyIterator properties = masterNode.getProperties();
        while (properties.hasNext()) {
            Property prop = properties.nextProperty();
            // Protected properties cannot be set through the API, and masterContent is left out so
            // the copy is not itself flagged as a master.
            if (!prop.getDefinition().isProtected() && !prop.getName().equals("masterContent")) {
                if (prop.isMultiple()) {
                    referenceNode.setProperty(prop.getName(), prop.getValues());
                } else {
                    referenceNode.setProperty(prop.getName(), prop.getValue());
                }
            }
        }
        //For handling variation, in this case, livecopy will point into variation root but should point to
        //its master's variation root
        if(referenceNode.hasProperty("mgnl:variationOf")) {
            // Points mgnl:variationOf at the copy's grandparent, which is the node two levels up
            // in the copy tree, instead of the master-side node copied from the master.
            Node variantMaster = referenceNode.getParent().getParent();
            referenceNode.setProperty("mgnl:variationOf", variantMaster.getIdentifier());
        }
    }

    protected String getUniqueNewItemName(Node parent) throws RepositoryException {
        return getUniqueNewItemName(parent, DEFAULT_NEW_ITEM_NAME);
    }

    protected String getUniqueNewItemName(Node parent, String name) throws RepositoryException {
        return nodeNameHelper.getUniqueName(parent.getSession(), parent.getPath(), name);
    }
}
