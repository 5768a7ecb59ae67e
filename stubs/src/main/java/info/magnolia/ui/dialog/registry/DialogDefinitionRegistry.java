// Stand-in for the Magnolia type info.magnolia.ui.dialog.registry.DialogDefinitionRegistry: dialog definitions
// registered with the host by id.
package info.magnolia.ui.dialog.registry;

import info.magnolia.ui.dialog.definition.FormDialogDefinition;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DialogDefinitionRegistry {

    private final Map<String, FormDialogDefinition> definitions = new HashMap<>();

    public void register(String id, FormDialogDefinition definition) {
        definitions.put(id, definition);
    }

    public Provider<FormDialogDefinition> getProvider(String id) {
        FormDialogDefinition definition = definitions.get(id);
        if (definition == null) {
            throw new IllegalArgumentException("No dialog " + id);
        }
        return () -> definition;
    }
}
