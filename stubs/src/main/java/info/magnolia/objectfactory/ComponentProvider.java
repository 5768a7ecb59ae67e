// Stand-in for the Magnolia type info.magnolia.objectfactory.ComponentProvider: creates components, resolving
// constructor parameters from resolvers first, then from the container.
package info.magnolia.objectfactory;

public interface ComponentProvider {

    <T> T getComponent(Class<T> type);

    <T> T newInstanceWithParameterResolvers(Class<T> type, ParameterResolver... parameterResolvers);

    /**
     * Creates the type, offering the given parameters to each constructor parameter they are an instance of.
     */
    default <T> T newInstance(Class<T> type, Object... parameters) {
        return newInstanceWithParameterResolvers(type, parameter -> {
            for (Object candidate : parameters) {
                if (parameter.getParameterType().isInstance(candidate)) {
                    return candidate;
                }
            }
            return ParameterResolver.UNRESOLVED;
        });
    }
}
