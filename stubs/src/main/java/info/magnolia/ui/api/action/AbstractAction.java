// Stand-in for the Magnolia type info.magnolia.ui.api.action.AbstractAction: an action with its definition.
package info.magnolia.ui.api.action;

public abstract class AbstractAction<D extends ConfiguredActionDefinition> implements Action {

    private final D definition;

    protected AbstractAction(D definition) {
        this.definition = definition;
    }

    public D getDefinition() {
        return definition;
    }
}
