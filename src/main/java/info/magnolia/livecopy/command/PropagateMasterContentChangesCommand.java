/*
 * Propagates master content changes, starting from the website-workspace node whose identifier the
 * command carries. If the context has the key isAutoRewire, page links are also rewired in the
 * live copy pages that reference each processed node. If it has isRecursive, the same work runs on
 * same-type descendants. Only the presence of these keys counts, not their values. The selected
 * node is handled first, then each collected descendant in list order. A descendant's failure is
 * logged without stopping the rest, and the command returns true unless the selected node itself
 * fails.
 */
package info.magnolia.livecopy.command;

import info.magnolia.commands.impl.BaseRepositoryCommand;
import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.predicate.NodeTypePredicate;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.actions.PropagateMasterContentChangesHelper;
import info.magnolia.livecopy.actions.RewirePageLinksHelper;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.repository.RepositoryConstants;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * The command for launching master content propagation tasks.
 */
public class PropagateMasterContentChangesCommand extends BaseRepositoryCommand {
    private final PropagateMasterContentChangesHelper propagateMasterContentChangesHelper;
    private final RewirePageLinksHelper rewirePageLinksHelper;

    @Inject
    PropagateMasterContentChangesCommand(PropagateMasterContentChangesHelper propagateMasterContentChangesHelper, RewirePageLinksHelper rewirePageLinksHelper) {
        this.propagateMasterContentChangesHelper = propagateMasterContentChangesHelper;
        this.rewirePageLinksHelper = rewirePageLinksHelper;
    }

    @Override
    public boolean execute(Context context) throws Exception {
        // An identifier that is not found makes getNodeByIdentifier throw, and the exception
        // leaves execute.
        Node selectedNode = MgnlContext.getJCRSession(RepositoryConstants.WEBSITE).getNodeByIdentifier(this.getUuid());
        boolean isAutoRewire = context.containsKey("isAutoRewire");
        propagateMasterContentChangesHelper.performMasterContentPropagation(selectedNode);
        if(isAutoRewire) {
            rewritePageLinks(selectedNode);
        }
        if (context.containsKey("isRecursive")) {
            List<Node> recursiveNodes = new ArrayList<Node>();
            collectChildNodesRecursively(recursiveNodes, selectedNode);
            recursiveNodes.forEach(childNode -> {
                try {
                    propagateMasterContentChangesHelper.performMasterContentPropagation(childNode);
                    if(isAutoRewire) {
                        rewritePageLinks(childNode);
                    }
                } catch (RepositoryException e) {
                    log.error("Unable to perform master content changes include sub-nodes due to:", e);
                }
            });
        }
        return true;
    }

    private void rewritePageLinks(Node selectedNode) throws RepositoryException {
        LiveCopyUtils.getReferencedLiveCopyPages(selectedNode).forEachRemaining(item -> {
            try {
                Node slavePage = (Node) item;
                // Field protection on the helper's definition is switched off before each
                // referencing live copy page is rewired.
                this.rewirePageLinksHelper.getDefinition().setProtectFieldAfterRewireAction(false);
                this.rewirePageLinksHelper.rewritePageLinks(slavePage);
            } catch (Exception e) {
                // A failure on one live copy page is logged, and the remaining pages are still
                // processed.
                log.error("An error occurred while rewriting links for slave page due to:", e);
            }
        });
    }

    private void collectChildNodesRecursively(List<Node> recursiveNodes, Node currentNode) {
        try {
            // Only children whose primary type matches the current node's type are kept. Each is
            // added before its own children are searched, so a parent always comes before its
            // descendants in the list.
            Iterable<Node> childNodes = NodeUtil.collectAllChildren(currentNode, new NodeTypePredicate(currentNode.getPrimaryNodeType().getName()));
            for (Node childNode : childNodes) {
                recursiveNodes.add(childNode);
                collectChildNodesRecursively(recursiveNodes, childNode);
            }
        } catch (RepositoryException e) {
            // A failure at one node is logged and its subtree is skipped, while nodes already
            // collected are kept.
            log.error("Unable to gather child nodes due to:", e);
        }

    }
}
