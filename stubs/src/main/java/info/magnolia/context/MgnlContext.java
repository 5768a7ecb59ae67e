// Stand-in for the Magnolia type info.magnolia.context.MgnlContext: the stand-in author instance runs every
// request as the system user, so the current context and the system context are one.
package info.magnolia.context;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public final class MgnlContext {

    private static volatile Context instance;

    private MgnlContext() {
    }

    public static Context getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MgnlContext is not set");
        }
        return instance;
    }

    public static void setInstance(Context context) {
        instance = context;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static Session getJCRSession(String workspace) throws RepositoryException {
        return getInstance().getJCRSession(workspace);
    }

    /**
     * Runs the operation as the system user. Sessions stay bound to their thread, so nothing is released.
     */
    public static <T, E extends Throwable> T doInSystemContext(Op<T, E> op, boolean releaseAfterExecution) throws E {
        return op.exec();
    }

    /**
     * An operation run in the system context.
     */
    public interface Op<T, E extends Throwable> {
        T exec() throws E;
    }

    /**
     * An operation on the repository without a result.
     */
    public abstract static class RepositoryOp implements Op<Void, RepositoryException> {
        @Override
        public Void exec() throws RepositoryException {
            doExec();
            return null;
        }

        public abstract void doExec() throws RepositoryException;
    }
}
