// Stand-in for the Magnolia type info.magnolia.cms.security.SilentSessionOp: runs doExec on the workspace's
// session and swallows what it throws.
package info.magnolia.cms.security;

import info.magnolia.context.MgnlContext;

import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SilentSessionOp<R> implements MgnlContext.Op<R, RuntimeException> {

    private static final Logger log = LoggerFactory.getLogger(SilentSessionOp.class);

    private final String workspace;

    public SilentSessionOp(String workspace) {
        this.workspace = workspace;
    }

    @Override
    public R exec() {
        try {
            return doExec(MgnlContext.getJCRSession(workspace));
        } catch (Throwable t) {
            log.error("Failed to run the operation on workspace {}", workspace, t);
            return null;
        }
    }

    public abstract R doExec(Session session) throws Throwable;
}
