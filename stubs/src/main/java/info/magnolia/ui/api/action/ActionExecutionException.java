// Stand-in for the Magnolia type info.magnolia.ui.api.action.ActionExecutionException: an action that failed.
package info.magnolia.ui.api.action;

public class ActionExecutionException extends Exception {

    public ActionExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionExecutionException(Throwable cause) {
        super(cause);
    }
}
