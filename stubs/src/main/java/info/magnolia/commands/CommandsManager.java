// Stand-in for the Magnolia type info.magnolia.commands.CommandsManager: commands registered by catalog and name,
// created through the component provider and run with their parameters as bean properties and context attributes.
package info.magnolia.commands;

import info.magnolia.commands.chain.Command;
import info.magnolia.context.Context;
import info.magnolia.context.SimpleContext;
import info.magnolia.objectfactory.Components;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import org.apache.commons.beanutils.BeanUtils;

@Singleton
public class CommandsManager {

    private static final String DEFAULT_CATALOG = "default";

    /**
     * This map is filled only by register calls, while Magnolia's CommandsManager loads its
     * command catalogs from the commands configured in the repository.
     */
    private final Map<String, Class<? extends Command>> commands = new HashMap<>();

    public void register(String catalog, String name, Class<? extends Command> commandClass) {
        commands.put(key(catalog, name), commandClass);
    }

    public Command getCommand(String catalog, String name) {
        Class<? extends Command> commandClass = commands.get(key(catalog, name));
        return commandClass == null ? null : Components.getComponentProvider().newInstance(commandClass);
    }

    public boolean executeCommand(String catalog, String name, Map<String, Object> params) throws Exception {
        Command command = getCommand(catalog, name);
        if (command == null) {
            throw new IllegalArgumentException("No command " + key(catalog, name));
        }
        return executeCommand(command, params);
    }

    public boolean executeCommand(Command command, Map<String, Object> params) throws Exception {
        BeanUtils.populate(command, params);
        Context context = new SimpleContext();
        context.putAll(params);
        return command.execute(context);
    }

    private String key(String catalog, String name) {
        return (catalog == null ? DEFAULT_CATALOG : catalog) + "/" + name;
    }
}
