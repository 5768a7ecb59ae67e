// Stand-in for the Magnolia type info.magnolia.rendering.template.registry.TemplateDefinitionRegistry: template
// definitions registered with the host by id.
package info.magnolia.rendering.template.registry;

import info.magnolia.rendering.template.TemplateDefinition;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class TemplateDefinitionRegistry {

    private final Map<String, TemplateDefinition> definitions = new HashMap<>();

    public void register(String id, TemplateDefinition definition) {
        definitions.put(id, definition);
    }

    public Provider<TemplateDefinition> getProvider(String id) {
        TemplateDefinition definition = definitions.get(id);
        if (definition == null) {
            throw new IllegalArgumentException("No template " + id);
        }
        return () -> definition;
    }
}
