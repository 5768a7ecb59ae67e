/*
 * Checks the style that marks a rendered component's editor bar as protected. A copied component
 * gets mgnlProtectEditorBar when it has ignored properties, when its live-copy reference is
 * dropped, or when its master is gone. An untouched copy and the master get no style.
 */
package info.magnolia.livecopy.templating.styles;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.templating.elements.AbstractContentTemplatingElement;

import java.util.Optional;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class LiveCopyWithProtectedFieldsStyleTest {

    @Test
    void protectsTheEditorBarOfCopiesWithProtectedFieldsOrWithoutMaster() throws Exception {
        Node site = site("master");
        Node area = add(add(site, "page", "mgnl:page"), "main", "mgnl:area");
        for (String name : new String[]{"plain", "protected", "dropped", "orphan"}) {
            add(area, name, "mgnl:component");
        }
        Node copy = copyUnderRoot(site, 0).getNode("page/main");
        copy.getNode("protected").setProperty("propertiesToIgnore", new String[]{"title"});
        copy.getNode("dropped").setProperty("liveCopyReferenceDropped", true);
        // Removing the master component after copying leaves the copy named orphan without a
        // master.
        area.getNode("orphan").remove();
        session().save();

        assertEquals(Optional.empty(), style(copy.getNode("plain")));
        assertEquals(Optional.empty(), style(area.getNode("plain")));
        for (String name : new String[]{"protected", "dropped", "orphan"}) {
            assertEquals(Optional.of("mgnlProtectEditorBar"), style(copy.getNode(name)), name);
        }
    }

    private Optional<String> style(Node node) {
        // An empty anonymous subclass is enough to carry the content node that the style reads.
        AbstractContentTemplatingElement element = new AbstractContentTemplatingElement() { };
        element.setContent(node);
        return new LiveCopyWithProtectedFieldsStyle().getValue(element);
    }
}
