// Stand-in for the Magnolia type info.magnolia.ui.api.action.Action: something an editor runs.
package info.magnolia.ui.api.action;

public interface Action {

    void execute() throws ActionExecutionException;
}
