/*
 * Shared string names for the live copy code: node property names, the website workspace name,
 * mixin names and a recursive live copy attribute key.
 */
package info.magnolia.livecopy;

public interface LiveCopyConstants {
    String MASTER_CONTENT = "masterContent";
    String MASTER_CONTENT_IDENTIFIER = "masterContentIdentifier";
    String MASTER_CONTENT_REMOVED = "masterContentRemoved";

    String WEBSITE = "website";
    String LIVE_COPY_REFERENCE_DROPPED = "liveCopyReferenceDropped";
    String PROPERTIES_TO_IGNORE = "propertiesToIgnore";
    String LIVE_COPY_MIXIN = "mgnl:isLiveCopy";
    String MIXIN = "jcr:mixinTypes";
    String ATTRIBUTE_LIVECOPY_RECURSIVE = "recursiveLiveCopy";
}
