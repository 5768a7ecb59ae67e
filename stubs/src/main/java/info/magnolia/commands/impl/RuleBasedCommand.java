// Stand-in for the Magnolia type info.magnolia.commands.impl.RuleBasedCommand: a repository command (its rule
// filtering is not used by the module).
package info.magnolia.commands.impl;

public abstract class RuleBasedCommand extends BaseRepositoryCommand {
}
