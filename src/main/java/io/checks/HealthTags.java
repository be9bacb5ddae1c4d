package io.checks;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;

/**
 * Works on outgoing packets instead of events, which is why onCheck does nothing. The health in
 * the metadata the server sends about any entity other than the receiving player is replaced by a
 * fixed value, so a client cannot show other players' health.
 */
public class HealthTags extends Check {

	public HealthTags(Bukkit_PelriNex instance) {
		super(CheatType.HealthTags, false);

		// When disabled in the config, no listener is registered at all.
		if (!Config.instance.check.healthtags.enable) {
			return;
		}

		// The health float of a living entity is metadata entry 6 up to 1.9 and 7 from 1.10 on.
		String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
		final int index = (version.startsWith("v1_10_") || version.startsWith("v1_11_") || version.startsWith("v1_12_")) ? 7 : 6;

		instance.pm.addPacketListener(new PacketAdapter(instance, ListenerPriority.NORMAL,
				PacketType.Play.Server.ENTITY_METADATA) {
			@Override
			public void onPacketSending(PacketEvent e) {
				Player p = e.getPlayer();

				if (p.hasPermission("pelrinex.bypass.HealthTags")) {
					return;
				}

				// The receiver's own health is left as it is.
				if (e.getPacket().getIntegers().read(0) == p.getEntityId()) {
					return;
				}

				List<WrappedWatchableObject> watchables = e.getPacket().getWatchableCollectionModifier().read(0);
				if (watchables == null) {
					return;
				}
				for (WrappedWatchableObject watchable : watchables) {
					// A health of 0 is kept, so the client still sees entities die.
					if (watchable.getIndex() == index && watchable.getValue() instanceof Float
							&& (Float) watchable.getValue() > 0.0F) {
						// The server may send the same packet to every viewer, so this viewer
						// gets its own copy before it is changed.
						PacketContainer packet = e.getPacket().deepClone();
						for (WrappedWatchableObject copy : packet.getWatchableCollectionModifier().read(0)) {
							if (copy.getIndex() == index) {
								copy.setValue(1.0F);
							}
						}
						e.setPacket(packet);
						return;
					}
				}
			}
		});
	}

	@Override
	public void Log(Player p, long vl) {
		String checkname = "HealthTags";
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
