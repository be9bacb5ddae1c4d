// Stand-in of the BungeeCord proxy for running the plug-in here: the program that runs the proxy from the console.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the proxy in the folder given as argument (default: the working folder) and reads standard input:
 * a line is a console command ("wc addadmin Steve"), "@NAME join SERVER" connects a player to a server,
 * "@NAME chat TEXT" is what that player types ("/report Alex flying"); "end" or the end of input stops.
 */
public class StandInProxyMain
{
	public static void main(String[] args) throws Exception
	{
		BungeeCord proxy = BungeeCord.start(new File(args.length > 0 ? args[0] : "."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.trim().equals("end"); )
		{
			line = line.trim();
			String[] words = line.split(" ", 3);
			if(line.isEmpty())
			{
				continue;
			}
			if(!line.startsWith("@"))
			{
				proxy.command(line);
			}
			else if(words.length == 3 && words[1].equals("join"))
			{
				proxy.join(words[0].substring(1), words[2]);
			}
			else if(words.length == 3 && words[1].equals("chat") && proxy.getPlayer(words[0].substring(1)) != null)
			{
				proxy.chat(proxy.getPlayer(words[0].substring(1)), words[2]);
			}
			else
			{
				System.out.println("Use @NAME join SERVER or @NAME chat TEXT (the player must have joined)");
			}
		}
		proxy.stop();
	}
}
