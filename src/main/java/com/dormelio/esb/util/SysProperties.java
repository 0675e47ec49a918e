/*
 * Loads .properties files by scanning the directories on the classpath and caches each loaded
 * Properties object in a synchronized map held by a lazily created singleton. Every lookup either
 * reads the cached object for the file name or calls loadData and stores the result, and the
 * variants without a file name use System.properties. Static wrappers route through getInstance.
 * reload() swaps in a fresh singleton with an empty cache, while reload(name) drops one entry so
 * the next lookup rereads that file.
 */
package com.dormelio.esb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class SysProperties implements Serializable{
	
	/**
	 * File name used by the getProperty variants that take no file name.
	 */
	private String propNameDefault = "System.properties";
	
	/**
	 * Keys are the file names exactly as callers pass them, so "system.properties" and
	 * "System.properties" are cached separately even though the classpath search matches either
	 * case.
	 */
	private Map ListProps;
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile SysProperties _instance;	
	private String configFolder ;
	
	/**
	 * ListProps has no initializer, so every new instance starts with an empty cache.
	 */
	private SysProperties() {
		if ( ListProps == null ) {
			ListProps = Collections.synchronizedMap(new HashMap());
		}
	}
	
	public static SysProperties getInstance() {
		
		if ( _instance == null ) {
			synchronized( SysProperties.class ) {
				if ( _instance == null ) {									
					_instance = new SysProperties();						
				}
			}
		}
		
		return _instance;
	}
	
	/**
	 * Later getInstance calls see the new empty cache; code still holding the old instance keeps
	 * reading the old one.
	 */
	public void reload() {
		synchronized( SysProperties.class ) {
			_instance = new SysProperties();						
		}
	}
	
	/**
	 * Removing a name that was never loaded does nothing; otherwise the next lookup on it calls
	 * loadData again.
	 */
	public void reload(String propName) {
		synchronized( SysProperties.class ) {
			ListProps.remove(propName);	
		}
	}			
	
	/**
	 * A file that failed to load is cached as empty, so every later lookup on it finds no key
	 * until reload.
	 */
	public String getPropertyFromFile(String propName,String key) {
		if ( ListProps.containsKey(propName) ) {
			Properties props = (Properties) ListProps.get(propName);    
			return props.getProperty(key); 
		}
		else {
			Properties props = loadData(propName);
			ListProps.put(propName,props);
			return props.getProperty(key); 
		}
	}
	
	public static String getPropertyFromFileStatic(String propName,String key){
		return getInstance().getPropertyFromFile(propName, key);
	}
	
	public static String getPropertyFromFileStatic(String propName,String key,String defaults){
		return getInstance().getPropertyFromFile(propName, key, defaults);
	}
	
	public static String getPropertyStatic(String key){
		return getInstance().getProperty(key);
	}
	
	public static String getPropertyStatic(String key,String defaults){
		return getInstance().getProperty(key,defaults);
	}
	
	/**
	 * Returns null when the key is absent, including when System.properties could not be loaded.
	 */
	public String getProperty(String key) {
		if ( ListProps.containsKey(propNameDefault) ) {
			Properties props = (Properties) ListProps.get(propNameDefault);    
			return props.getProperty(key); 
		}
		else {
			Properties props = loadData(propNameDefault);
			ListProps.put(propNameDefault,props);
			return props.getProperty(key); 
		}
	}
	
	/**
	 * Returns defaults whenever the key is absent, so a file that failed to load yields defaults
	 * for every key.
	 */
	public String getPropertyFromFile(String propName,String key,String defaults) {
		if ( ListProps.containsKey(propName) ) {
			Properties props = (Properties) ListProps.get(propName);    
			return props.getProperty(key,defaults); 
		}
		else {
			Properties props = loadData(propName);
			ListProps.put(propName,props);
			return props.getProperty(key,defaults); 
		}
	}	
	
	public String getProperty(String key,String defaults) {
		if ( ListProps.containsKey(propNameDefault) ) {
			Properties props = (Properties) ListProps.get(propNameDefault);    
			return props.getProperty(key,defaults); 
		}
		else {
			Properties props = loadData(propNameDefault);
			ListProps.put(propNameDefault,props);
			return props.getProperty(key,defaults); 
		}
	}		
	
	/**
	 * Null until some lookup has found and opened a file.
	 */
	public String getConfigFolder() {
		return configFolder;
	}
		
	/**
	 * Returns empty or partly read Properties, after printing the error, when no classpath
	 * directory holds the file or reading fails; configFolder is set to the directory of the last
	 * file loaded.
	 */
	private Properties loadData(String propName) {		
		Properties prop = new Properties();
		
		try {
			
			String strClassPath = System.getProperty("java.class.path");
			String strPath = "";		
			// Entries are split on the platform path separator; only directory entries are
			// searched, so jar entries fail the isDirectory check and are skipped.
			StringTokenizer st = new StringTokenizer(strClassPath,File.pathSeparator);
			File propDir  = null;
			File propFile = null;
			System.out.println(  "===================================================");
			System.out.println(  "Loading Properties..." + propName);
			System.out.println(	 "From CLASSPATH      :"+strClassPath );	
			System.out.println(  "===================================================");		
			
			// search the classpath directories for the file; stop at the first regular file found
			search:
			while (st.hasMoreTokens()) {			
				strPath = st.nextToken();
								
				try {			
					
					propDir = new File(strPath);	
			
					if ((propDir.exists())&&(propDir.isDirectory())) {
						
						String[] arrFieldName = propDir.list();																		
					
						 for( int i = 0; i< arrFieldName.length; i++ ){	
							// Case-insensitive, so an entry named "system.properties" matches
							// propName "System.properties"; a match that is not a regular file
							// leaves propFile set and the search continues.
							if ( arrFieldName[i].equalsIgnoreCase(propName) ){
								propFile =	new File( propDir.getPath(), arrFieldName[i] );				
								System.out.println("propFile= " + propFile.toString());				
								if ( propFile.isFile()){
									break search;										
								}
							}
						 }		
					}					
				}
				catch(Exception e1){
					// For example, list() returning null for an unreadable directory throws here;
					// propFile is cleared and the next entry is tried.
					propFile = null;
				}
			}	
						
			propDir = null;

			// Thrown into the outer catch, so the caller receives an empty Properties object.
			if (propFile == null) {
				throw new Exception("File "+ propName +" was not found. You need to copy file "+ propName +" to system "+
									"config path and add the config path to the classpath in startWebLogic.cmd. eg. set "+
									"CLASSPATH=%APPLICATION%/config/;");
			}
			else {      
				
				FileInputStream in = new FileInputStream(propFile);
				
				// Set before load, so a read failure after opening still updates it.
				configFolder =  propFile.getParent();

				try {
					prop.load(in);  	
				} finally {
					in.close();  
				}
				
				Enumeration enums = prop.keys();
				while(enums.hasMoreElements()){
					String key = (String)enums.nextElement();                
					System.out.println(key + "=" + prop.getProperty(key));
				} 
			}   
    	}
		catch(Exception e) {
			// Errors are only printed; the Properties object is still returned and the caller
			// caches it.
			e.printStackTrace();
		
			System.out.println("");
			System.out.println("");	
			System.out.println("Properties file reading error. \n" + e.getMessage() );
			System.out.println("");
			System.out.println("");				
		}
		
		return prop;
	}
	
}
