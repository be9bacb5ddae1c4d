/*
 * Main Bukkit plugin class. onEnable encodes a plain data.yml into data.pelrinex, registers the
 * command executor, listeners and API objects, and schedules RunCheck on an async thread. RunCheck
 * decodes the sample data, loads patterns and the YAML config files, fills a skin cache, calls
 * Setup.onEnable and may start a periodic version check. isLoad stays false until RunCheck ends,
 * and onLogin refuses logins until then. Per-player data sits in a static map keyed by UUID that
 * onEnable creates, so the static data accessors must not run before onEnable.
 */
package xyz.PelriNex;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import events.Dragback;
import events.EventListener;

import io.Setup;
import io.utils.Core;
import io.utils.configuration.Config;
import io.utils.configuration.Configuration;
import io.utils.data.DataUpdater;
import io.utils.data.PlayerData;
import io.utils.server.ConsoleSender;
import io.utils.server.Logger;
import io.utils.utils.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.UUID;

import net.Oblafen.Executor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.AsyncCatcher;

import xyz.PelriNex.api.PelriNexAPI;

public final class Bukkit_PelriNex extends JavaPlugin implements Listener
{
	/**
	 * Assigned in onLoad, which Bukkit calls before onEnable.
	 */
	public static Bukkit_PelriNex instance;
	
	public ConsoleSender cs;
    public FileConfiguration lang;
	public FileConfiguration config;
	public FileConfiguration check;
	public FileConfiguration clientcontrol;
	public FileConfiguration ban;
	public FileConfiguration samples;
	public FileConfiguration patterns;
	public FileConfiguration cache;
	
	/**
	 * Set to true when any download or load block in RunCheck throws. It stops the periodic update
	 * check from being scheduled.
	 */
	public boolean offline_mode = false;
	
	/**
	 * Null until onEnable runs, so getData, addData, removeData and hasData throw a
	 * NullPointerException if called earlier.
	 */
	private static HashMap<UUID, PlayerData> data;
	public ProtocolManager pm;
	/**
	 * While false, onLogin refuses every login.
	 */
	private boolean isLoad;
	
	/**
	 * Decides whether onEnable converts data.yml. No shown code changes it.
	 */
	private boolean encryption = true;
	
	// Keeps Spigot's AsyncCatcher switched off
	private Thread asyncCatcherWatcher = new Thread(new Runnable(){

		@Override
		public void run() {
			// Checks every 5000 ms and sets the flag back to false whenever something has switched
			// it on. The loop never exits, and an interrupt only prints a stack trace, so the
			// thread runs until the JVM stops.
			while(true)
			{
				try {
					Thread.sleep(5000);
					if(AsyncCatcher.enabled)
					{
						AsyncCatcher.enabled = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    	
    });
	
	@Override
	public void onLoad()
	{
		instance = this;
	}
	
	@Override
    public void onEnable()
    {
	    // Created first because the catch block below also writes through cs.
	    cs = new ConsoleSender();
	    try 
		{
	    	// setDaemon must be called before start, which would otherwise throw. Being a daemon,
	    	// this thread does not keep the JVM alive at shutdown.
	    	asyncCatcherWatcher.setDaemon(true);
	    	asyncCatcherWatcher.start();
	    	
	    	// Encode data.yml into data.pelrinex
	    	File file = new File(getDataFolder(),"data.yml");
	    	if(file.exists() && encryption)
	    	{
	    		// The writer below opens in append mode, so any existing output is deleted first;
	    		// otherwise the new lines would follow the old content.
	    		File old = new File(getDataFolder(),"data.pelrinex");
    			if(old.exists())
    			{
    				old.delete();
    			}
		    	File out = new File(getDataFolder(),"data.pelrinex");
    			BufferedReader bf;
				bf = new BufferedReader(new FileReader(file));
				String line = null;
				FileWriter fw = new FileWriter(out.getAbsoluteFile(),true);
				BufferedWriter writer = new BufferedWriter(fw);
				while((line = bf.readLine()) != null)
				{
				    // Each line is encoded on its own and a plain newline is added after it, so
				    // the output keeps the same number of lines as data.yml.
				    writer.write(JM(line) + "\n");
				}
				bf.close();
				writer.close();
	    	}
	    	// The fourth dot-separated part of the server's package name is used. For example,
	    	// "org.bukkit.craftbukkit.v1_8_R3" gives "v1_8_R3". A package with fewer parts throws
	    	// here and the catch block disables the plugin.
	    	String version = getServer().getClass().getPackage().getName().split("\\.")[3];
            cs.sendDefaultMessage("Match to NMS version：" + version);
	    	
	    	cs.sendDefaultMessage("Loading configuration file...");
	    	new Logger(this);
	    	cs.sendDefaultMessage("Registration command...");
	    	new Executor(this);
	    	cs.sendDefaultMessage("Register listeners...");
			// The map is created before any listener is registered, so listener code that calls
			// addData finds it ready.
			data = new HashMap<>();
	    	pm = ProtocolLibrary.getProtocolManager();
	    	getServer().getPluginManager().registerEvents(this, this);
	    	new PelriNexAPI(this);
	    	new Dragback(this);
	    	new EventListener(this);
	    	new DataUpdater(this);
	    	cs.sendWarnMessage("PelriNex started successfully!");
	    	// Cleared before RunCheck is scheduled. The async task sets it back to true when it
	    	// finishes.
	    	this.isLoad = false;
	    	RunCheck();
		}
	    catch (Exception e)
	    {
	    	cs.sendDefaultMessage("Error when starting!");
			e.printStackTrace();
	    	// Any exception during startup disables the plugin.
	    	getServer().getPluginManager().disablePlugin(this);
		}
    }

    @Override
    public void onDisable()
    {
    	try 
		{
    		// Shutdown work is handed to Setup. A failure there is only printed.
    		Setup.onDisable(Core.getInstance());
    		cs.sendWarnMessage("PelriNex stopped successfully!");
		} 
    	catch (Exception e)
		{
    		cs.sendDefaultMessage("Error when stopping!");
			e.printStackTrace();
		}
    }
    
    public void RunCheck()
    {
    	// Runs 20 ticks (one second at 20 ticks per second) after enable, off the main thread, so
    	// downloads and file work do not stall the server.
    	this.getServer().getScheduler().runTaskLaterAsynchronously(this, new Runnable()
        {
            @Override
            public void run()
            {
            	try
    	    	{
            		cs.sendRawMessage("§f(PelriNex/INFO) --------------------");
                	cs.sendRawMessage("§f(PelriNex/INFO) Loading PelriNex...");
                	cs.sendRawMessage("§f(PelriNex/INFO) Performing necessary tasks...");
                	try 
                	{
                		File file = new File(getDataFolder(),"data.pelrinex");
                		// On a fresh install the file is downloaded before it is decoded.
                		if(!file.exists())
                		{
                			cs.sendRawMessage("§f(PelriNex/INFO) Downloading the necessary file...");
                			Download_DATA();
                		}
                		InputStream inputStream = new FileInputStream(file);
            			InputStreamReader isr = new InputStreamReader(inputStream);
            			BufferedReader reader = new BufferedReader(isr);
                		// A temporary decoded copy is written to the working directory, not the
                		// data folder. It is loaded and then deleted.
                		File out = new File("data.pelrinex");
                		FileWriter fw = new FileWriter(out.getAbsoluteFile(),true);
                		BufferedWriter writer = new BufferedWriter(fw);
                		String lines = null;
            			while((lines = reader.readLine()) != null)
            			{
            			    // Decoded lines are lowercased before YAML parsing, so every key and
            			    // value later read from samples is lowercase.
            			    writer.write(JM(lines).toLowerCase() + "\n");
            			}
            			writer.close();
            			reader.close();
            			// This first decode is used only to read the stored version.
            			FileConfiguration samples = new Configuration();
            			samples.load(out);
            			out.delete();
            			
            			URL url = new URL("https://downloads.example/pelrinex/network.txt");
            			InputStream is = url.openStream();
            			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            			String latest = br.readLine();
            			// A missing version key, or any difference from the first line of the
            			// remote file, triggers a fresh download before the second decode.
            			if(!samples.contains("version") || !samples.getString("version").equals(latest))
            			{
            				cs.sendRawMessage("§f(PelriNex/INFO) Downloading the necessary file...");
                    		Download_DATA();
            			}
            			// Second decode of the file, which may have been refreshed. Only this
            			// result is stored in Core.
            			File file1 = new File(getDataFolder(),"data.pelrinex");
                		InputStream inputStream1 = new FileInputStream(file1);
            			InputStreamReader isr1 = new InputStreamReader(inputStream1);
            			BufferedReader reader1 = new BufferedReader(isr1);
                		File out1 = new File("data.pelrinex");
                		FileWriter fw1 = new FileWriter(out1.getAbsoluteFile(),true);
                		BufferedWriter writer1 = new BufferedWriter(fw1);
                		String lines1 = null;
            			while((lines1 = reader1.readLine()) != null)
            			{
            			    writer1.write(JM(lines1).toLowerCase() + "\n");
            			}
            			writer1.close();
            			reader1.close();
            			FileConfiguration samples1 = new Configuration();
            			samples1.load(out1);
            			Core.getInstance().samples = samples1;
            			out1.delete();
            			
            			// Patterns are downloaded on every start and loaded without decoding. The
            			// file is deleted right after loading, so the patterns exist only in
            			// memory.
            			Download_PATTERNS();
            			File patternFile = new File(getDataFolder(), "patterns.pelrinex");
                        FileConfiguration patterns = Configuration.loadConfiguration(patternFile);
                        Core.getInstance().patterns = patterns;
                        patternFile.delete();
                	}
                	catch(Exception e)
                	{
                		// A failure at any step above skips the rest of this block. LoadFiles in
                		// the next block still runs.
                		offline_mode = true;
                		cs.sendRawMessage("§f(PelriNex/INFO) Download file failed, PelriNex will enable offline mode!");
                	}
                	try
                	{
                		// Must run before the config read on the next line, because LoadFiles
                		// fills the config field.
                		LoadFiles();
                		if(config.getBoolean("settings.auto_update"))
                    	{
                    		URL url = new URL("https://downloads.example/pelrinex/config_version.yml");
                			InputStream is = url.openStream();
                			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                			String lastest = br.readLine();
                			// On a version mismatch, config.yml, check.yml and clientcontrol.yml
                			// are deleted and rebuilt from the bundled defaults. ban.yml and
                			// lang.yml are kept.
                			if(!config.getString("config_version").equals(lastest))
                    		{
                				File ConfigFile = new File(getDataFolder(), "config.yml");
                				ConfigFile.delete();
                				File CheckFile = new File(getDataFolder(), "check.yml");
                	    	    CheckFile.delete();
                	    	    File ClientControlFile = new File(getDataFolder(), "clientcontrol.yml");
                	    	    ClientControlFile.delete();
                	    	    LoadFiles();
                    		}
                    	}
                		// Built only after the files are loaded. Later code reads Config.instance.
                		new Config(Core.getInstance());
                	}
                	catch(Exception e)
                	{
                		offline_mode = true;
                		cs.sendRawMessage("§f(PelriNex/INFO) Download file failed, PelriNex will enable offline mode!");
                	}
                	cs.sendRawMessage("§f(PelriNex/INFO) Cheat detection is starting...");
                	// Runs whether or not the downloads succeeded.
                	Setup.onEnable(Core.getInstance());
                	try 
                	{
                		// Names already in cache.yml are skipped, so each skin is fetched once
                		// across restarts. Index 0 is stored as the value and index 1 as the
                		// signature.
                		if(Config.instance.check.killauraentity.skin_enable)
                		{
                			File cache = new File(getDataFolder(), "cache.yml");
                			if(!cache.exists())
                			{
                				cache.createNewFile();
                			}
                			FileConfiguration fccache = Configuration.loadConfiguration(cache);
                			for(String names : Config.instance.check.killauraentity.skin_names)
                			{
                				if(!fccache.contains(names))
                				{
                					String[] skin = Utilities.getUtils().getSkinFromName(names);
                					fccache.set(names + ".value", skin[0]);
                					fccache.set(names + ".signature", skin[1]);
                				}
                			}
                			fccache.save(cache);
                			Core.getInstance().cache = fccache;
                		}
					} 
                	catch (Exception e) 
					{
						offline_mode = true;
						cs.sendRawMessage("§f(PelriNex/INFO) Failed to load skin!");
					}
                	cs.sendRawMessage("§f(PelriNex/INFO) PelriNex loaded successfully!");
                	cs.sendRawMessage("§f(PelriNex/INFO) --------------------");
                	// The check is scheduled only when update checks are on and every earlier
                	// block succeeded.
                	if(Config.instance.config.settings.check_updates)
                	{
                		if(!offline_mode)
                		{
                			// Both the delay and the period are 12000 ticks, so the first check
                			// happens after about ten minutes at 20 ticks per second, and then
                			// again every ten minutes.
                			getServer().getScheduler().runTaskTimerAsynchronously(Core.getInstance(), new Runnable() 
                			{
                				@Override
                        		public void run() 
                        		{
                        			try 
                        			{
                        				URL url = new URL("https://downloads.example/pelrinex/version.txt");
                            			InputStream is = url.openStream();
                            			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            			String lastest = br.readLine();
                            			String now = getDescription().getVersion();
                            			// Any case-insensitive textual difference counts; the
                            			// versions are not ordered.
                            			if(!now.equalsIgnoreCase(lastest))
                            			{
                            				if(config.getBoolean("settings.auto_update"))
                                    		{
                            					cs.sendRawMessage("(PelriNex/INFO) You are not using the latest version!");
                                    			cs.sendRawMessage("(PelriNex/INFO) Downloading the latest version...");
                                    			try {
                                    				// The jar is placed in Bukkit's update folder under
                                    				// this plugin's file name. The server swaps it in on
                                    				// the next restart.
                                    				Download_FILE();
                                    				cs.sendRawMessage("(PelriNex/INFO) Download completed");
                                    				cs.sendRawMessage("(PelriNex/INFO) Effective after restarting the server");
                                    			}
                                    			catch(Exception e)
                                    			{
                                    				cs.sendRawMessage("(PelriNex/INFO) Failed to download the latest version!");
                                    			}
                                    		}
                                    		else
                                    		{
                                    			cs.sendRawMessage("(PelriNex/INFO) You are not using the latest version!");
                                    			cs.sendRawMessage("(PelriNex/INFO) Your version: " + now + " | Latest version: " + lastest);
                                    			cs.sendRawMessage("(PelriNex/INFO) Please go to the release page to update!");
                                    		}
                            			}
                        			} 
                        			catch (Exception e) 
                        			{
                        				cs.sendRawMessage("(PelriNex/INFO) Failed to check updates!");
                        			}
                        		}
        	            	}, 12000, 12000);
                		}
                	}
    	    	}
                catch(Exception e)
                {
                	cs.sendRawMessage("§f(PelriNex/INFO) PelriNex failed to load!");
                	cs.sendRawMessage("§f(PelriNex/INFO) --------------------");
                	e.printStackTrace();
                	// A failure outside the inner blocks disables the plugin. isLoad is still set
                	// to true below.
                	getServer().getPluginManager().disablePlugin(Core.getInstance());
                }
                // Reached after success and after failure, so logins are allowed once RunCheck
                // ends either way.
                isLoad = true;
            }
             
        }, 20L);
    }
    
    private void Download_DATA() throws Exception
    {
    	// Overwrites any existing file and creates the data folder if it is missing.
    	InputStream ins = new URL("https://downloads.example/pelrinex/data.pelrinex").openStream();
    	Path target = Paths.get(getDataFolder().getPath(),"data.pelrinex");
    	Files.createDirectories(target.getParent());
        Files.copy(ins, target, StandardCopyOption.REPLACE_EXISTING);
    }
    
    private void Download_PATTERNS() throws Exception
    {
    	InputStream ins = new URL("https://downloads.example/pelrinex/patterns.pelrinex").openStream();
    	Path target = Paths.get(getDataFolder().getPath(),"patterns.pelrinex");
    	Files.createDirectories(target.getParent());
        Files.copy(ins, target, StandardCopyOption.REPLACE_EXISTING);
    }
    
    private void Download_FILE() throws Exception
    {
    	InputStream ins = new URL("https://downloads.example/pelrinex/PelriNex.jar").openStream();
    	// The update folder name is resolved against the working directory. getFile is this
    	// plugin's jar.
    	Path target = Paths.get(Bukkit.getUpdateFolder(),getFile().getName());
    	Files.createDirectories(target.getParent());
        Files.copy(ins, target, StandardCopyOption.REPLACE_EXISTING);
    }
    
    private void LoadFiles()
    {
    	try
    	{
    		// Each file is copied from the jar only when it is missing, so edits made by users
    		// survive. An exception is printed and leaves the fields after it unchanged.
    		if(!getDataFolder().exists())
    	    {
    			getDataFolder().mkdir();
    	    }
    	    File ConfigFile = new File(getDataFolder(), "config.yml");
    	    if(!ConfigFile.exists())
    	    {
    	    	saveResource("config.yml", true);
    	    }
    	    config = Configuration.loadConfiguration(ConfigFile);
    	    File CheckFile = new File(getDataFolder(), "check.yml");
    	    if(!CheckFile.exists())
    	    {
    	    	saveResource("check.yml", true);
    	    }
    	    check = Configuration.loadConfiguration(CheckFile);
    	    File ClientControlFile = new File(getDataFolder(), "clientcontrol.yml");
    	    if(!ClientControlFile.exists())
    	    {
    	    	saveResource("clientcontrol.yml", true);
    	    }
    	    clientcontrol = Configuration.loadConfiguration(ClientControlFile);
    	    File BanFile = new File(getDataFolder(), "ban.yml");
    	    if(!BanFile.exists())
    	    {
    	    	saveResource("ban.yml", true);
    	    }
    	    ban = Configuration.loadConfiguration(BanFile);
    	    File LangFile = new File(getDataFolder(), "lang.yml");
    	    if(!LangFile.exists())
    	    {
    	    	saveResource("lang.yml", true);
    	    }
    	    lang = Configuration.loadConfiguration(LangFile);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    @EventHandler
    public void onLogin(AsyncPlayerPreLoginEvent e)
    {
    	final String name = e.getName();
    	// Both checks run. If the player is also banned, the second disallow replaces the message
    	// with the ban reason.
    	if(!this.isLoad)
    	{
    		e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "Server is still starting...");
    	}
    	// ban stays null until LoadFiles runs in RunCheck, so early logins skip the ban check.
    	if(ban != null)
    	{
    		// Both the name entry and the stored UUID must match. For example, if
    		// BanList.Steve.uuid holds UUID X, a login as Steve with UUID Y is let through.
    		if(ban.contains("BanList." + name) && ban.getString("BanList." + name + ".uuid").equals(e.getUniqueId().toString()))
    		{
    			e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ban.getString("BanList." + name + ".reason"));
    		}
    	}
    }
    
    public static PlayerData getData(UUID uuid)
    {
    	// Returns null when no entry exists for the UUID.
    	if(data.containsKey(uuid))
    	{
    		return data.get(uuid);
    	}
    	return null;
    }
    
    public static void addData(Player p)
    {
    	// Replaces any existing entry for the same UUID.
    	data.put(p.getUniqueId(), new PlayerData(p));
    }
    
    public static void removeData(Player p)
    {
    	data.remove(p.getUniqueId());
    }
    
    public static boolean hasData(UUID uuid)
    {
    	return data.containsKey(uuid);
    }
    
    public void BanPlayer(Player p,String reason)
    {
    	UUID uuid = p.getUniqueId();
    	// The entry is keyed by the player's current name and written to ban.yml at once.
    	ban.set("BanList." + p.getName() + ".uuid", uuid.toString());
    	ban.set("BanList." + p.getName() + ".reason", reason);
    	File BanFile = new File(getDataFolder(), "ban.yml");
    	try {
			ban.save(BanFile);
		}
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    }
    
    public void UnBanPlayer(String name)
    {
    	// Setting the section to null removes both uuid and reason. The lookup uses the exact name
    	// key.
    	ban.set("BanList." + name, null);
    	File BanFile = new File(getDataFolder(), "ban.yml");
    	try {
			ban.save(BanFile);
		}
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    }

    // XORs every character with a fixed key; applying it twice restores the input
    private String JM(String inStr)
    {
    	char[] chars = inStr.toCharArray();
    	for(int i = 0; i < chars.length; i++)
    	{
    		// Works on single UTF-16 chars, so the output always has the same length as the input.
    		chars[i] ^= 116;
    	}
    	String result = new String(chars);
    	return result;
    }
}
