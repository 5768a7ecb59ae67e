/*
 * Checks that the workflow publication dialog for Live Copy swaps the open-publication action's
 * commit for the Live Copy publication action. The new action keeps the catalog, command and
 * recursive flag, and the dialog gains a cancel action. Committing runs the command registered
 * under that catalog and name, here a recording command. Its context must carry the
 * recursiveLiveCopy flag, the page path and the dialog's comment.
 */
package info.magnolia.livecopy.workflow;

import static info.magnolia.livecopy.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.commands.CommandsManager;
import info.magnolia.commands.MgnlCommand;
import info.magnolia.context.Context;
import info.magnolia.livecopy.workflow.action.LiveCopyWorkflowPublicationAction;
import info.magnolia.livecopy.workflow.action.LiveCopyWorkflowPublicationActionDefinition;
import info.magnolia.module.workflow.action.OpenPublicationDialogActionDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.action.CancelDialogActionDefinition;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.form.EditorValidator;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;

import org.junit.jupiter.api.Test;

class LiveCopyWorkflowFormDialogPresenterTest {

    /**
     * Static so that the command, created from its registered class rather than by the test, can
     * hand its context back; holds the context of the last run.
     */
    private static Context published;

    /** Stands for the publication command: keeps the context it ran with. */
    public static class RecordingCommand extends MgnlCommand {
        @Override
        public boolean execute(Context context) {
            published = context;
            return true;
        }
    }

    @Test
    void commitsWithTheLiveCopyPublicationActionRecursively() throws Exception {
        // Registers the recording command as catalog test and command publish, the names the
        // definition below points to.
        component(CommandsManager.class).register("test", "publish", RecordingCommand.class);
        OpenPublicationDialogActionDefinition publish = new OpenPublicationDialogActionDefinition();
        publish.setCatalog("test");
        publish.setCommand("publish");
        // The recursive flag is expected to reappear as recursiveLiveCopy in the command context.
        publish.setRecursive(true);
        DialogActionExecutor executor = create(DialogActionExecutor.class);
        Node page = add(site("master"), "page", "mgnl:page");
        EditorCallback callback = new EditorCallback() {
            @Override
            public void onSuccess(String actionName) {
            }

            @Override
            public void onCancel() {
            }
        };

        // The presenter is created with the executor, whose dialog definition is then inspected.
        create(LiveCopyWorkflowFormDialogPresenter.class, executor).start(new JcrNodeAdapter(page), List.of(), publish, component(UiContext.class), callback);

        // Action order is checked as well: commit comes before cancel.
        assertEquals(List.of("commit", "cancel"), List.copyOf(executor.getDialogDefinition().getActions().keySet()));
        LiveCopyWorkflowPublicationActionDefinition commit = (LiveCopyWorkflowPublicationActionDefinition) executor.getDialogDefinition().getActions().get("commit");
        assertEquals(List.of("test", "publish", true, LiveCopyWorkflowPublicationAction.class),
                List.of(commit.getCatalog(), commit.getCommand(), commit.isRecursive(), commit.getImplementationClass()));
        assertInstanceOf(CancelDialogActionDefinition.class, executor.getDialogDefinition().getActions().get("cancel"));

        // The comment is passed as a dialog parameter and must come back in the command context.
        Map<String, Object> parameters = new HashMap<>(Map.of("comment", "Please publish"));
        executor.execute("commit", new JcrNodeAdapter(page), new EditorValidator() { }, callback, parameters);
        assertEquals(List.of(true, page.getPath(), "Please publish"),
                List.of(published.getAttribute("recursiveLiveCopy"), published.getAttribute("path"), published.getAttribute("comment")));
    }
}
