// Stand-in for the Magnolia type info.magnolia.objectfactory.guice.GuiceComponentProvider: a component provider
// over a Guice injector; it takes the @Inject constructor (else the greatest one it can satisfy), package-private
// ones too.
package info.magnolia.objectfactory.guice;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.ParameterInfo;
import info.magnolia.objectfactory.ParameterResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Comparator;

import javax.inject.Inject;
import javax.inject.Named;

import com.google.inject.ConfigurationException;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.ProvisionException;
import com.google.inject.name.Names;

public class GuiceComponentProvider implements ComponentProvider {

    private final Injector injector;

    public GuiceComponentProvider(Injector injector) {
        this.injector = injector;
    }

    public Injector getInjector() {
        return injector;
    }

    @Override
    public <T> T getComponent(Class<T> type) {
        return injector.getInstance(type);
    }

    @Override
    public <T> T newInstanceWithParameterResolvers(Class<T> type, ParameterResolver... parameterResolvers) {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        Arrays.sort(constructors, Comparator.comparing((Constructor<?> c) -> !c.isAnnotationPresent(Inject.class))
                .thenComparing(c -> -c.getParameterCount()));
        RuntimeException failure = null;
        for (Constructor<?> constructor : constructors) {
            try {
                Object[] arguments = new Object[constructor.getParameterCount()];
                for (int i = 0; i < arguments.length; i++) {
                    arguments[i] = resolve(constructor.getParameters()[i], parameterResolvers);
                }
                constructor.setAccessible(true);
                return type.cast(constructor.newInstance(arguments));
            } catch (ConfigurationException | ProvisionException e) {
                failure = e;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to create " + type.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create " + type.getName(), e);
            }
            if (constructor.isAnnotationPresent(Inject.class)) {
                break;
            }
        }
        throw new IllegalStateException("No constructor of " + type.getName() + " can be satisfied", failure);
    }

    private Object resolve(Parameter parameter, ParameterResolver... parameterResolvers) {
        ParameterInfo info = new ParameterInfo(parameter);
        for (ParameterResolver resolver : parameterResolvers) {
            Object value = resolver.resolveParameter(info);
            if (value != ParameterResolver.UNRESOLVED) {
                return value;
            }
        }
        Named named = parameter.getAnnotation(Named.class);
        Annotation qualifier = named == null ? null : Names.named(named.value());
        Key<?> key = qualifier == null ? Key.get(parameter.getParameterizedType()) : Key.get(parameter.getParameterizedType(), qualifier);
        return injector.getInstance(key);
    }
}
