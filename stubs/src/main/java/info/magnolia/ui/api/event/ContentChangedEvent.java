// Stand-in for the Magnolia type info.magnolia.ui.api.event.ContentChangedEvent: content of an item changed.
package info.magnolia.ui.api.event;

import lombok.Getter;

@Getter
public class ContentChangedEvent {

    private final Object itemId;
    private final boolean itemContentChanged;

    public ContentChangedEvent(Object itemId, boolean itemContentChanged) {
        this.itemId = itemId;
        this.itemContentChanged = itemContentChanged;
    }
}
