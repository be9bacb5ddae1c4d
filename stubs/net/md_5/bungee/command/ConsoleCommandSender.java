// Stand-in of the BungeeCord proxy for running the plug-in here: the proxy's console as a command sender.
package net.md_5.bungee.command;

import static net.md_5.bungee.BungeeCord.unsupported;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

/** Every line sent to the console is kept in {@link #messages} and printed. */
public class ConsoleCommandSender implements CommandSender
{
	public final List<String> messages = new CopyOnWriteArrayList<>();

	@Override
	public void sendMessage(String message)
	{
		messages.add(message);
		System.out.println(message);
	}

	@Override public String getName() { return "CONSOLE"; }
	@Override public void sendMessages(String... messages) { for(String message : messages) sendMessage(message); }
	@Override public void sendMessage(BaseComponent... message) { sendMessage(TextComponent.toPlainText(message)); }
	@Override public void sendMessage(BaseComponent message) { sendMessage(message.toPlainText()); }
	@Override public boolean hasPermission(String permission) { return true; }

	@Override public Collection<String> getGroups() { throw unsupported(); }
	@Override public void addGroups(String... groups) { throw unsupported(); }
	@Override public void removeGroups(String... groups) { throw unsupported(); }
	@Override public void setPermission(String permission, boolean value) { throw unsupported(); }
	@Override public Collection<String> getPermissions() { throw unsupported(); }
}
