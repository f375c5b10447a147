package com.elderix.script;

import com.elderix.sdk.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedJsonCache
extends HashMap<String, JSONObject>
{
	/**
	 * Double-checked creation: the lock is taken only while no instance exists yet, so later calls
	 * return without synchronizing.
	 */
	private final static SharedJsonCache getInstance_()
	{
		if(instance == null)
		{
			synchronized(SharedJsonCache.class)
			{
				if(instance == null)
				{
					instance = new SharedJsonCache();
				}
			}
		}
		
		return instance;
	}

	private static SharedJsonCache instance;
	
	private SharedJsonCache(){}
	
	/**
	 * Returns the singleton instance of this class.
	 *  
	 * @return the singleton instance of this class.
	 */
	public static SharedJsonCache getInstance()
	{
		return getInstance_();
	}
	
	/**
	 * Put json into cache and return cached json.
	 * 
	 * The cache key is read from blacklist under cachedKey.
	 * If it is missing, the "34" value of the target json is used,
	 * or, if that is empty too, cachedKey followed by a hash of the json string;
	 * the key found this way is then stored in blacklist.
	 * 
	 * If the cache has no json for that key, the target json is put into it.
	 * 
	 * @param targetJson		json to be put in cache
	 * @param cachedKey			name under which the cache key is stored in blacklist
	 * @param blacklist			object to store cache keys
	 * @return	cached copy of json
	 * @throws JSONException	if the cache key cannot be stored in blacklist
	 */
	synchronized final JSONObject cacheObject(JSONObject targetJson, String cachedKey, JSONObject blacklist)
	throws JSONException
	{
		// blacklist maps cachedKey to the key used in this cache
		String persistentID = blacklist.optString(cachedKey);
		// A key is derived and stored only when blacklist has none for cachedKey, so later calls
		// with the same cachedKey reuse it without rehashing.
		if(persistentID.isEmpty())
		{
			persistentID = targetJson.optString("34");
			
			// if the json doesn't have persistent id ...
			if(persistentID.isEmpty())
			{
				// The hash covers the whole serialized json, so the same serialized text under the
				// same cachedKey always maps to one entry.
				persistentID = cachedKey + "-" + StringUtil.hash(
					targetJson.toString());
			}
			
			// add persistent id to blacklist
			blacklist.put(cachedKey, persistentID);
		}
		
		// json hasn't be put into cache yet,
		// cache it.
		if(!this.containsKey(persistentID) ||
			this.get(persistentID) == null)
		{
			this.put(persistentID, targetJson);
		}
		
		// An entry that is already cached wins, so the caller may get an earlier json rather than
		// targetJson. A null entry counts as absent and is replaced.
		return this.get(persistentID);
	}
}
