// Stand-in for the Magnolia type
// info.magnolia.module.workflow.jbpm.humantask.parameter.PublicationTaskParameterResolver: fills a publication task
// from a work item; dates are ISO 8601 date-times.
package info.magnolia.module.workflow.jbpm.humantask.parameter;

import info.magnolia.module.workflow.jbpm.humantask.HumanTask;
import info.magnolia.module.workflow.jbpm.humantask.definition.PublicationTaskDefinition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.kie.api.runtime.process.WorkItem;

public abstract class PublicationTaskParameterResolver {

    protected static final DateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final PublicationTaskDefinition definition;

    protected PublicationTaskParameterResolver(PublicationTaskDefinition definition) {
        this.definition = definition;
    }

    public PublicationTaskDefinition getDefinition() {
        return definition;
    }

    public abstract void setTaskParameters(HumanTask task, WorkItem workItem);
}
