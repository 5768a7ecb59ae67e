/*
 * Checks that the resolver fills a human task from a work item. The name comes from TaskName,
 * actors and groups from the task definition, and the comment and requestor from mgnlData. The
 * content holds the path and the parsed publication date but not versionMap or modifiedOnly. A
 * date it cannot parse is left out of the content.
 */
package info.magnolia.livecopy.workflow.jbpm.humantask;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.module.workflow.jbpm.humantask.HumanTask;
import info.magnolia.module.workflow.jbpm.humantask.definition.PublicationTaskDefinition;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DynamicPublicationTaskParameterResolverTest {

    private HumanTask task(Object publicationDate) throws Exception {
        PublicationTaskDefinition definition = new PublicationTaskDefinition();
        definition.setActors(List.of("editor"));
        definition.setGroups(List.of("publishers"));
        Map<String, Object> data = new HashMap<>(Map.of("comment", "Please publish", "requestor", "eric", "path", "/en",
                "publicationDate", publicationDate, "versionMap", Map.of(), "modifiedOnly", true));
        HumanTask task = new HumanTask();
        // TaskName becomes the task name, and mgnlData carries the fields the resolver reads.
        create(DynamicPublicationTaskParameterResolver.class, definition).setTaskParameters(task, workItem(Map.of("TaskName", "publish", "mgnlData", data)));
        return task;
    }

    @Test
    void fillsThePublicationTaskFromTheWorkItem() throws Exception {
        HumanTask task = task("2026-12-24T10:00:00.000+01:00");

        assertEquals(List.of("publish", List.of("editor"), List.of("publishers"), "Please publish", "eric"),
                List.of(task.getName(), task.getActorIds(), task.getGroupIds(), task.getComment(), task.getRequestor()));
        // The text with a millisecond part and offset must be parsed to the same instant as the
        // plain offset form.
        assertEquals(Date.from(OffsetDateTime.parse("2026-12-24T10:00:00+01:00").toInstant()), task.getContent().get("publicationDate"));
        assertEquals("/en", task.getContent().get("path"));
        // The version map and the modifiedOnly flag are not copied into the task content.
        assertFalse(task.getContent().containsKey("versionMap"));
        assertFalse(task.getContent().containsKey("modifiedOnly"));
    }

    @Test
    void leavesOutADateItCannotRead() throws Exception {
        // An unparseable text leaves publicationDate absent, so get returns null.
        assertNull(task("Christmas").getContent().get("publicationDate"));
    }
}
