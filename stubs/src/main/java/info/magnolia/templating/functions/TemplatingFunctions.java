// Stand-in for the Magnolia type info.magnolia.templating.functions.TemplatingFunctions: only named by a
// deprecated constructor of the module.
package info.magnolia.templating.functions;

public class TemplatingFunctions {
}
