// Stand-in for the Magnolia type info.magnolia.objectfactory.Components: static access to the host's container.
package info.magnolia.objectfactory;

public final class Components {

    private static ComponentProvider componentProvider;

    private Components() {
    }

    public static void setComponentProvider(ComponentProvider provider) {
        componentProvider = provider;
    }

    public static ComponentProvider getComponentProvider() {
        return componentProvider;
    }

    public static <T> T getComponent(Class<T> type) {
        return componentProvider.getComponent(type);
    }
}
