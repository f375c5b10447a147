package com.elderix.script;

import org.json.JSONObject;

/**
 * Callback that supplies a JSONObject for a key, given an accompanying object.
 */
public interface JsonResolver {
	/**
	 * Retrieves a JSONObject with a given key
	 *  
	 * @param key	the key to query
	 * @return	the json object with the key
	 */
	JSONObject resolve(String key, JSONObject obj);
}
