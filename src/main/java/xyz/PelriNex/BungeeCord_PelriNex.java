/*
 * Proxy-side plugin entry point. onEnable stores a static instance, loads config.yml, lang.yml and
 * info.yml from the data folder, then registers the admin and report commands. getInstance returns
 * null until onEnable has run.
 */
package xyz.PelriNex;

import java.io.File;
import java.nio.file.Files;

import net.Oblafen.Bungee_Commands_Admin;
import net.Oblafen.Bungee_Commands_Report;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeCord_PelriNex extends Plugin
{
	public Configuration config;
	public Configuration lang;
	public Configuration info;
	
    private static BungeeCord_PelriNex instance;
    
	@Override
	public void onEnable()
	{
		instance = this;
		LoadFiles();
		getProxy().getPluginManager().registerCommand(this, new Bungee_Commands_Admin());
		getProxy().getPluginManager().registerCommand(this, new Bungee_Commands_Report());
	}
	
	private void LoadFiles()
    {
    	try
    	{
    		if(!getDataFolder().exists())
    	    {
    			getDataFolder().mkdir();
    	    }
    	    // Defaults are copied from the jar only when missing, because Files.copy without a
    	    // replace option fails on an existing file. info.yml has no bundled default and starts
    	    // empty. An exception stops loading and leaves the later fields null.
    	    File ConfigFile = new File(getDataFolder(), "config.yml");
    	    if(!ConfigFile.exists())
    	    {
    	    	Files.copy(getResourceAsStream("config.yml"), ConfigFile.toPath());
    	    }
    	    config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(ConfigFile);
    	    File LangFile = new File(getDataFolder(), "lang.yml");
    	    if(!LangFile.exists())
    	    {
    	    	Files.copy(getResourceAsStream("lang.yml"), LangFile.toPath());
    	    }
    	    lang = ConfigurationProvider.getProvider(YamlConfiguration.class).load(LangFile);
    	    File InfoFile = new File(getDataFolder(), "info.yml");
    	    if(!InfoFile.exists())
    	    {
    	    	InfoFile.createNewFile();
    	    }
    	    info = ConfigurationProvider.getProvider(YamlConfiguration.class).load(InfoFile);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	/**
	 * Set only in onEnable.
	 */
	public static BungeeCord_PelriNex getInstance()
	{
		return instance;
	}
}
