package info.magnolia.livecopy.rendering;

import info.magnolia.rendering.template.AreaDefinition;

import java.util.Map;

/**
 * Looks up definitions within a template definition.
 */
public final class ComponentDefinitionHelper {

    private ComponentDefinitionHelper() {
    }

    /**
     * Returns the area of the given name, or null when the template has none.
     */
    public static AreaDefinition getAreaByName(Map<String, AreaDefinition> areas, String name) {
        return areas == null ? null : areas.get(name);
    }
}
