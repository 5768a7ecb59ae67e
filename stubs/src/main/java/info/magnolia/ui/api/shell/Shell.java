// Stand-in for the Magnolia type info.magnolia.ui.api.shell.Shell: only named by deprecated constructors of the
// module.
package info.magnolia.ui.api.shell;

public interface Shell {
}
