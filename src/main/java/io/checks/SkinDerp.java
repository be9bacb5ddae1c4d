/*
 * Flags players whose client settings packets change the skin-settings value in quick succession.
 * onCheck filters each PacketSettingEvent by permission, TPS, game mode and player data. It then
 * compares the byte from the packet's second integer field with the value stored from the previous
 * packet. A change is flagged only when the two packets arrive within 100 ms. Two maps hold each
 * player's last packet time and last settings byte, and each flag raises the inherited vl count
 * that Log turns into configured commands.
 */
package io.checks;

import com.comphenix.protocol.events.PacketContainer;

import events.PacketSettingEvent;

import io.abstracts.Check;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.server.Logger;
import io.utils.server.ServerStatus;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import xyz.PelriNex.Bukkit_PelriNex;
import xyz.PelriNex.api.CheatType;
import xyz.PelriNex.api.PlayerCheatEvent;
import xyz.PelriNex.api.PelriNexAPI;

public class SkinDerp extends Check {

	private HashMap<UUID, Long> playerLastSkinChangeTime = new HashMap<>();

	private HashMap<UUID, Byte> playerLastSkinSettings = new HashMap<>();

	private double tps;

	public SkinDerp(Bukkit_PelriNex instance) {
		super(CheatType.SkinDerp, Config.instance.check.skinderp.enable);

		if (!Config.instance.check.skinderp.enable) {
			return;
		}

		tps = Config.instance.check.skinderp.min_tps;
	}

	@Override
	public void onCheck(Event event) {
		if (event instanceof PacketSettingEvent) {
			PacketSettingEvent e = (PacketSettingEvent) event;
			Player p = e.getPlayer();

			if (p.hasPermission("pelrinex.bypass.SkinDerp")) {
				return;
			}

			if (ServerStatus.getTPS() < tps) {
				return;
			}

			if (!(p.getGameMode().equals(GameMode.SURVIVAL)) && !(p.getGameMode().equals(GameMode.ADVENTURE))) {
				return;
			}

			UUID uuid = p.getUniqueId();
			if (!Bukkit_PelriNex.hasData(uuid)) {
				return;
			}

			PacketContainer packet = e.getPacket();

			if (!playerLastSkinChangeTime.containsKey(uuid)) {
				// 第一次检测直接初始化update into HashMap
				playerLastSkinChangeTime.put(uuid, System.currentTimeMillis());
				return;
			}

			long lastChangeTime = playerLastSkinChangeTime.get(uuid);
			long currentTime = System.currentTimeMillis();

			// Trace: the first packet arrives at 0 ms. A packet at 50 ms stores its byte and
			// returns without moving the time. One at 120 ms is outside the window (0 + 100 <
			// 120), so it only records its time and byte. A packet at 180 ms with a different byte
			// is flagged, since 120 + 100 >= 180.
			if (lastChangeTime + 100 >= currentTime) {

				if (!playerLastSkinSettings.containsKey(uuid)) {
					// The Integer is unboxed, then narrowed to its low 8 bits, matching the byte
					// comparison below.
					playerLastSkinSettings.put(uuid, (byte) (int) packet.getIntegers().read(1));
					return;
				}

				byte lastSkinSettings = playerLastSkinSettings.get(uuid);
				byte newSkinSettings = (byte) (int) packet.getIntegers().read(1);
				if (lastSkinSettings != newSkinSettings) {
					/*
					 * Flag the player
					 */
					if (vl.containsKey(uuid)) {
						vl.put(uuid, vl.get(uuid) + 1);
					} else {
						vl.put(uuid, 1L);
					}
					PelriNexAPI.getAPI().addVL(p, CheatType.SkinDerp);
					Bukkit.getPluginManager().callEvent(new PlayerCheatEvent(p, CheatType.SkinDerp));
					Log(p, vl.get(uuid));
					Logger.Log(p, "SkinDerp", "Illegal skin switch", vl.get(uuid));
				}
			}

			// Reached whether or not the packet was flagged, so each comparison is against the
			// immediately preceding packet.
			playerLastSkinChangeTime.put(uuid, currentTime);
			playerLastSkinSettings.put(uuid, (byte) (int) packet.getIntegers().read(1));
		}
	}

	@Override
	public void Log(Player p, long vl) {
		String checkname = "SkinDerp";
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
}
