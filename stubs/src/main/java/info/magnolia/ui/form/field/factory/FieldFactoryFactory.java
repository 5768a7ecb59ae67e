// Stand-in for the Magnolia type info.magnolia.ui.form.field.factory.FieldFactoryFactory: the field factory
// registered for each field definition class, created through a component provider.
package info.magnolia.ui.form.field.factory;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.form.field.definition.FieldDefinition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class FieldFactoryFactory {

    private final Map<Class<?>, Class<? extends AbstractFieldFactory>> factories = new HashMap<>();

    public void register(Class<? extends FieldDefinition> definitionClass, Class<? extends AbstractFieldFactory> factoryClass) {
        factories.put(definitionClass, factoryClass);
    }

    public AbstractFieldFactory<?, ?> createFieldFactory(FieldDefinition definition, ComponentProvider componentProvider, Object... parameters) {
        Class<? extends AbstractFieldFactory> factoryClass = factories.get(definition.getClass());
        if (factoryClass == null) {
            throw new IllegalArgumentException("No field factory for " + definition.getClass().getName());
        }
        Object[] arguments = Arrays.copyOf(parameters, parameters.length + 1);
        arguments[parameters.length] = definition;
        return componentProvider.newInstance(factoryClass, arguments);
    }
}
