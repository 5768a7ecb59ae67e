/*
 * Checks that the module tags nodes added under a master page only while it runs, and that it
 * reports the host's licence as refused. The first test starts the module and adds nodes under a
 * page that carries masterContent and under a plain site. It waits for the flag to reach the new
 * component, then stops the module in finally, so the shared component is stopped even when an
 * assertion fails. It then checks that an area added after the stop stays untagged.
 */
package info.magnolia.livecopy;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.license.License;
import info.magnolia.module.ModuleLifecycleContext;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class LiveCopyModuleTest {

    @Test
    void tagsNodesAddedToMasterPagesWhileStarted() throws Exception {
        Node master = add(site("master"), "page", "mgnl:page", "masterContent", "true");
        Node plain = site("plain");
        LiveCopyModule module = component(LiveCopyModule.class);
        module.start(new ModuleLifecycleContext());
        try {
            Node plainArea = add(plain, "main", "mgnl:area");
            Node contentNode = add(master, "data", "mgnl:contentNode");
            Node area = add(master, "main", "mgnl:area");
            Node component = add(area, "teaser", "mgnl:component");
            // The tagging does not happen within the save that add performs, so it is polled for
            // up to 100 times at 50 ms; the component is the last node added, and the area is
            // asserted directly once the component has the flag.
            await(() -> component.hasProperty("masterContent"));
            assertTrue(area.hasProperty("masterContent"));
            assertFalse(plainArea.hasProperty("masterContent"));
            assertFalse(contentNode.hasProperty("masterContent"));
        } finally {
            module.stop(new ModuleLifecycleContext());
        }
        Node afterStop = add(master, "footer", "mgnl:area");
        // A fixed sleep is used instead of await, because await only waits for a condition to
        // become true and this asserts that the flag never appears.
        Thread.sleep(500);
        assertFalse(afterStop.hasProperty("masterContent"));
    }

    @Test
    void reportsTheRefusedLicence() throws Exception {
        LiveCopyModule module = component(LiveCopyModule.class);
        assertFalse(module.isLicenseValid());
        assertEquals(2, module.checkLicense(new License()).getStatus());
    }
}
