// Stand-in for the Magnolia type info.magnolia.ui.framework.ioc.UiContextBoundComponentProvider: a component
// provider that also offers the beans of its UI context.
package info.magnolia.ui.framework.ioc;

import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.ParameterResolver;
import info.magnolia.objectfactory.guice.GuiceComponentProvider;

import java.util.Arrays;

public class UiContextBoundComponentProvider extends GuiceComponentProvider {

    private final UiContextReference uiContextReference;

    public UiContextBoundComponentProvider(UiContextReference uiContextReference) {
        super(((GuiceComponentProvider) Components.getComponentProvider()).getInjector());
        this.uiContextReference = uiContextReference;
    }

    public UiContextReference getUiContextReference() {
        return uiContextReference;
    }

    @Override
    public <T> T newInstanceWithParameterResolvers(Class<T> type, ParameterResolver... parameterResolvers) {
        BeanStore beanStore = SessionStore.access().getBeanStore(uiContextReference);
        ParameterResolver[] resolvers = Arrays.copyOf(parameterResolvers, parameterResolvers.length + 1);
        resolvers[parameterResolvers.length] = parameter -> {
            Object bean = beanStore.get(parameter.getParameterType());
            return bean == null ? ParameterResolver.UNRESOLVED : bean;
        };
        return super.newInstanceWithParameterResolvers(type, resolvers);
    }
}
