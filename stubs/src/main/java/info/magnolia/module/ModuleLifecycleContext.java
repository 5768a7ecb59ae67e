// Stand-in for the Magnolia type info.magnolia.module.ModuleLifecycleContext: what the host hands to a starting
// or stopping module (the module reads nothing from it).
package info.magnolia.module;

public class ModuleLifecycleContext {
}
