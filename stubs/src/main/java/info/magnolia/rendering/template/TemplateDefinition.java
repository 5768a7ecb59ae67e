// Stand-in for the Magnolia type info.magnolia.rendering.template.TemplateDefinition: a template with its dialog
// and areas.
package info.magnolia.rendering.template;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TemplateDefinition {

    private String dialog;
    private Map<String, AreaDefinition> areas = new LinkedHashMap<>();
}
