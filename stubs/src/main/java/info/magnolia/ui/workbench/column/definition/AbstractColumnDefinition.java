// Stand-in for the Magnolia type info.magnolia.ui.workbench.column.definition.AbstractColumnDefinition: a column of
// a workbench, rendered by its formatter.
package info.magnolia.ui.workbench.column.definition;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractColumnDefinition {

    private Class<?> formatterClass;
}
