// Stand-in for the Magnolia type info.magnolia.commands.MgnlCommand: the base of the host's commands.
package info.magnolia.commands;

import info.magnolia.commands.chain.Command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MgnlCommand implements Command {

    protected final Logger log = LoggerFactory.getLogger(getClass());
}
