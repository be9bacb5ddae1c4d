/*
 * Appends cheat detections to a per-day log file under the plugin data folder, writing at most one
 * line per player every two seconds. The constructor sets the static file and timestamp map that
 * Log depends on, so an instance must be built before Log is called. Errors in both are printed
 * rather than thrown.
 */
package io.utils.server;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import xyz.PelriNex.Bukkit_PelriNex;

public class Logger {
	private static File file;
	// Checks log from the chat and network threads as well as the main one.
	private static ConcurrentHashMap<UUID,Long> last;
	public Logger(Bukkit_PelriNex instance) {
		try {
			last = new ConcurrentHashMap<>();
			String folder = instance.getDataFolder() + "/logs";
			File path = new File(folder);
			if(!path.exists()) {
				path.mkdirs();
			}
			Calendar now = Calendar.getInstance();
			// Calendar months count from zero, hence the plus one; the parts are not zero-padded,
			// and the file name is fixed when the instance is built.
			String dateString = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
			File f = new File(folder,dateString + ".log");
			if(!f.exists()) {
				f.createNewFile();
			}
			file = f;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void Log(Player p,String check,String reason,long vl) {
		try {
			UUID uuid = p.getUniqueId();
			if(last.containsKey(uuid)) {
				// Only a gap above 2000 ms writes: after a write at 1000, a call at 2500 is
				// dropped and one at 3001 is written. Dropped calls leave the stored time
				// unchanged.
				if(System.currentTimeMillis() - last.get(uuid) > 2000) {
					FileWriter fw = new FileWriter(file,true);
					Date now = new Date();
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					String date = dateFormat.format(now);
					fw.write("[" + date + "]Player " + p.getName() + " is detected by " + check + "! Reason: " + reason + " " + "VL:" + vl + "\n");
					fw.close();
					last.put(uuid,System.currentTimeMillis());
				}
			}else {
				FileWriter fw = new FileWriter(file,true);
				Date now = new Date();
				DateFormat dateFormat = DateFormat.getDateTimeInstance();
				String date = dateFormat.format(now);
				fw.write("[" + date + "]Player " + p.getName() + " is detected by " + check + "! Reason: " + reason + " " + "VL:" + vl + "\n");
				fw.close();
				last.put(uuid,System.currentTimeMillis());
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
