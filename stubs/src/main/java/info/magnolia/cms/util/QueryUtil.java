// Stand-in for the Magnolia type info.magnolia.cms.util.QueryUtil: runs a JCR-SQL2 query on a workspace.
package info.magnolia.cms.util;

import info.magnolia.context.MgnlContext;

import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.query.Query;

public final class QueryUtil {

    private QueryUtil() {
    }

    public static NodeIterator search(String workspace, String statement) throws RepositoryException {
        return MgnlContext.getJCRSession(workspace).getWorkspace().getQueryManager()
                .createQuery(statement, Query.JCR_SQL2).execute().getNodes();
    }
}
