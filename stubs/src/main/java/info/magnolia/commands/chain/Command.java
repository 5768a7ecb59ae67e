// Stand-in for the Magnolia type info.magnolia.commands.chain.Command: a command run on a context.
package info.magnolia.commands.chain;

import info.magnolia.context.Context;

public interface Command {

    boolean execute(Context context) throws Exception;
}
