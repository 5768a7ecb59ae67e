// Stand-in for the Magnolia type info.magnolia.module.workflow.jbpm.humantask.definition.PublicationTaskDefinition:
// who a publication task is for.
package info.magnolia.module.workflow.jbpm.humantask.definition;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PublicationTaskDefinition {

    private List<String> actors = new ArrayList<>();
    private List<String> groups = new ArrayList<>();
}
