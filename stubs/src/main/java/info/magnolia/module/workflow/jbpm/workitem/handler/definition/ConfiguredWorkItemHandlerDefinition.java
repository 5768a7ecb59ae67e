// Stand-in for the Magnolia type
// info.magnolia.module.workflow.jbpm.workitem.handler.definition.ConfiguredWorkItemHandlerDefinition: a work item
// handler and its implementation class.
package info.magnolia.module.workflow.jbpm.workitem.handler.definition;

import org.kie.api.runtime.process.WorkItemHandler;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfiguredWorkItemHandlerDefinition {

    private Class<? extends WorkItemHandler> implementationClass;
}
