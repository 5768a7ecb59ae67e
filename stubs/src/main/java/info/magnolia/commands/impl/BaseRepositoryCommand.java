// Stand-in for the Magnolia type info.magnolia.commands.impl.BaseRepositoryCommand: a command on one node, found
// by uuid, else by path.
package info.magnolia.commands.impl;

import info.magnolia.commands.MgnlCommand;
import info.magnolia.context.Context;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class BaseRepositoryCommand extends MgnlCommand {

    private String repository;
    private String path;
    private String uuid;
    private boolean recursive;

    protected Node getJCRNode(Context ctx) throws RepositoryException {
        Session session = ctx.getJCRSession(repository);
        return StringUtils.isNotEmpty(uuid) ? session.getNodeByIdentifier(uuid) : session.getNode(path);
    }
}
