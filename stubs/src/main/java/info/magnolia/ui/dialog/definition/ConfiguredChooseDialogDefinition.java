// Stand-in for the Magnolia type info.magnolia.ui.dialog.definition.ConfiguredChooseDialogDefinition: a dialog
// holding one field to choose with, and a commit and a cancel action.
package info.magnolia.ui.dialog.definition;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfiguredChooseDialogDefinition {

    private String label;
    private FieldDefinition field;
    private final Map<String, ConfiguredActionDefinition> actions = new LinkedHashMap<>();

    public ConfiguredChooseDialogDefinition() {
        for (String name : new String[]{"commit", "cancel"}) {
            ConfiguredActionDefinition action = new ConfiguredActionDefinition();
            action.setName(name);
            action.setLabel(name);
            actions.put(name, action);
        }
    }
}
