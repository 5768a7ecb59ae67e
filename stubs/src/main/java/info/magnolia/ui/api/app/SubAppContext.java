// Stand-in for the Magnolia type info.magnolia.ui.api.app.SubAppContext: the UI context of a sub app.
package info.magnolia.ui.api.app;

import info.magnolia.ui.api.context.UiContext;

public interface SubAppContext extends UiContext {
}
