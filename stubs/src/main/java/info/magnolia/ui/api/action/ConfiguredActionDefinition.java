// Stand-in for the Magnolia type info.magnolia.ui.api.action.ConfiguredActionDefinition: an action's name, label
// and implementation class.
package info.magnolia.ui.api.action;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfiguredActionDefinition {

    private String name;
    private String label;
    private Class<? extends Action> implementationClass;
}
