/*
 * Fills a human task from a workflow work item. The task name comes from the TaskName parameter,
 * actors and groups come from the task definition, and comment, requestor and content come from
 * the mgnlData map. The content is a copy of mgnlData with publicationDate parsed into a Date and
 * with versionMap and modifiedOnly dropped.
 */
package info.magnolia.livecopy.workflow.jbpm.humantask;

import info.magnolia.module.workflow.jbpm.humantask.HumanTask;
import info.magnolia.module.workflow.jbpm.humantask.definition.PublicationTaskDefinition;
import info.magnolia.module.workflow.jbpm.humantask.parameter.PublicationTaskParameterResolver;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.kie.api.runtime.process.WorkItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicPublicationTaskParameterResolver extends PublicationTaskParameterResolver {

    private static final Logger log = LoggerFactory.getLogger(DynamicPublicationTaskParameterResolver.class);

    @Inject
    public DynamicPublicationTaskParameterResolver(PublicationTaskDefinition definition) {
        super(definition);
    }

    @Override
    public void setTaskParameters(HumanTask task, WorkItem workItem) {
        String taskName = (String) workItem.getParameter("TaskName");
        task.setName(taskName);
        task.setActorIds(getDefinition().getActors());
        task.setGroupIds(getDefinition().getGroups());
        Map<String, Object> content = (Map<String, Object>) workItem.getParameter("mgnlData");
        // Without mgnlData the task keeps only its name, actors and groups.
        if (content != null) {
            task.setComment((String) content.get("comment"));
            task.setRequestor((String) content.get("requestor"));
            setTaskContent(task, content);
        }
    }

    private void setTaskContent(HumanTask task, Map<String, Object> content) {
        Map<String, Object> taskContent = new HashMap<>();
        // Copying into a fresh map keeps the replacement and removals below from changing the work
        // item's own data.
        content.forEach(taskContent::put);
        // Overwrites the copied string with the parsed Date, or with null when the value is
        // missing or cannot be parsed.
        taskContent.put("publicationDate", getDate(content.get("publicationDate")));
        taskContent.remove("versionMap");
        taskContent.remove("modifiedOnly");
        task.setContent(taskContent);
    }

    /**
     * Parses String.valueOf of the value with the inherited DATE_PARSER. A parse failure is logged
     * and yields null instead of failing the task.
     */
    private Date getDate(Object dateString) {
        Date date = null;
        if (dateString != null) {
            try {
                date = DATE_PARSER.parse(String.valueOf(dateString));
            } catch (ParseException e) {
                log.error("Could not parse publication date string.", e);
            }
        }
        return date;
    }
}
