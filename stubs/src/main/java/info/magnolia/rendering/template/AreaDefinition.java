// Stand-in for the Magnolia type info.magnolia.rendering.template.AreaDefinition: an area of a template.
package info.magnolia.rendering.template;

public class AreaDefinition extends TemplateDefinition {
}
