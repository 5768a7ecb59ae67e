// Stand-in for the Magnolia type info.magnolia.ui.framework.ioc.UiContextReference: names a UI context (an app,
// a sub app, a dialog) whose beans are kept together.
package info.magnolia.ui.framework.ioc;

public class UiContextReference {

    private final String name;

    public UiContextReference(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
