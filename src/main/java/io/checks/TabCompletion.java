/*
 * Empties the tab-completion suggestions the server sends to survival and adventure players who
 * have player data and lack the bypass permission. The constructor registers a ProtocolLib
 * listener that does this work. onCheck does nothing, and nothing in this class raises vl.
 */
package io.checks;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;

public class TabCompletion extends Check {

	public TabCompletion(Bukkit_PelriNex instance) {
		super(CheatType.TabCompletion, false);

		// When disabled in config, no listener is registered and completions reach every client
		// unchanged.
		if (!Config.instance.check.tabcompletion.enable) {
			return;
		}

		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL,
				PacketType.Play.Server.TAB_COMPLETE) {
			@Override
			public void onPacketSending(PacketEvent e) {
				Player p = e.getPlayer();

				// Creative and spectator players keep their suggestions.
				if (!p.getGameMode().equals(GameMode.SURVIVAL) && !p.getGameMode().equals(GameMode.ADVENTURE)) {
					return;
				}

				UUID uuid = p.getUniqueId();
				if (!Bukkit_PelriNex.hasData(uuid)) {
					return;
				}

				if (p.hasPermission("pelrinex.bypass.TabCompletion")) {
					return;
				}

				// Field 0 is overwritten in place, so the client still gets the reply packet, just
				// with no entries.
				PacketContainer packet = e.getPacket();

				// Send the client an empty list of completions
				packet.getStringArrays().write(0, new String[0]);
			}
		});
	}

	@Override
	public void Log(Player p, long vl) {
		String checkname = "TabCompletion";
		Bukkit.getScheduler().runTask(Core.getInstance(), new Runnable() {

			@Override
			public void run() {
				if (Core.getInstance().check.contains(checkname + ".action." + vl)) {
					if (!Core.getInstance().check.isString(checkname + ".action." + vl)) {
						for (String string : Core.getInstance().check.getStringList(checkname + ".action." + vl)) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string.replace("%player%", p.getName()));
						}
						return;
					}
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
							Core.getInstance().check.getString(checkname + ".action." + vl).replace("%player%", p.getName()));
				}
			}
		});
	}

	@Override
	public void onCheck(Event event) {
		//not an event check
	}

}
