// Stand-in for the Magnolia type info.magnolia.module.ModuleLifecycle: a module the host starts and stops.
package info.magnolia.module;

public interface ModuleLifecycle {

    void start(ModuleLifecycleContext moduleLifecycleContext);

    void stop(ModuleLifecycleContext moduleLifecycleContext);
}
