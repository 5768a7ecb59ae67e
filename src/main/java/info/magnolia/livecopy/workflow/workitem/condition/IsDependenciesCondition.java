/*
 * Process condition that holds only when the "dependencies" process variable is a non-empty
 * collection; a missing or null variable yields false.
 */
package info.magnolia.livecopy.workflow.workitem.condition;

import info.magnolia.livecopy.dependencies.checker.Dependency;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.kie.api.runtime.process.ProcessContext;

public class IsDependenciesCondition {

    public boolean check(ProcessContext context) {
        Collection<Dependency> dependencies = (Collection<Dependency>) context.getVariable("dependencies");
        return CollectionUtils.isNotEmpty(dependencies);
    }
}
