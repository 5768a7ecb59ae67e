// Stand-in for the Magnolia type info.magnolia.module.workflow.jbpm.humantask.HumanTask: a task shown in the
// workflow inbox.
package info.magnolia.module.workflow.jbpm.humantask;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HumanTask {

    private String name;
    private List<String> actorIds;
    private List<String> groupIds;
    private String comment;
    private String requestor;
    private Map<String, Object> content;
}
