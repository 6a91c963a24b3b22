// Stand-in for the Bukkit API: the base of the commands handed to an executor.
package org.bukkit.command;

public class Command {
}
