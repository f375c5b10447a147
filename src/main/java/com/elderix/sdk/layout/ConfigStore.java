/*
 * Wraps file access under one path prefix for config and per-network files, and remembers a time
 * per full path. Successful writes record the current time, while failed writes delete the file
 * and its time. readTimestamp falls back to the file's modification time and caches it. JSON reads
 * that fail delete the file, and readList splits a file on the "#!#%" separator.
 */
package com.elderix.sdk.layout;

import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ConfigStore {
  private String prefix = null;
  private Map<String, Long> timestamps = new HashMap<String, Long>();

  public ConfigStore(String prefix) {
    this.prefix = prefix;
  }

  public final boolean saveIfValid(String filename, String content) {
    return this.storeIfValid(this.toFullPath(filename), content);
  }

  /**
   * Expects a full path, which is also the timestamps key; saveIfValid is the variant that takes a
   * prefix-relative name.
   */
  public final boolean storeIfValid(String path, String content) {
    boolean success = FileUtil.writeFile(path, content);
    if (success) {
      this.timestamps.put(path, System.currentTimeMillis());
    } else {
      this.deleteKey(path);
    }
    return success;
  }

  public final long getTimestamp(String filename) {
    return readTimestamp(this.toFullPath(filename));
  }

  /**
   * The first lookup caches the file's modification time, and that value is returned until this
   * store rewrites or deletes the path.
   */
  public final long readTimestamp(String path) {
    if (this.timestamps.containsKey(path)) {
      return this.timestamps.get(path);
    }
    long timestamp = FileUtil.lastModified(path);
    this.timestamps.put(path, timestamp);
    return timestamp;
  }

  /**
   * Takes a prefix-relative name; a read or parse error removes the file and its cached time and
   * returns null.
   */
  public final JSONObject readJson(String path) {
    JSONObject json = null;
    try {
      String content = FileUtil.readFile(this.toFullPath(path));
      if (content != null && content.length() > 0) {
        json = new JSONObject(content);
      }
    } catch (Exception e) {
      Logger.error(e);
      remove(path);
    }
    return json;
  }

  /**
   * Like readJson but inside the per-network directory, which networkPath creates even for reads.
   */
  public final JSONObject readNetworkJson(int adNetworkId, String filename) {
    String path = this.networkPath(adNetworkId, filename);
    JSONObject json = null;
    try {
      String content = FileUtil.readFile(path);
      if (content != null && content.length() > 0) {
        json = new JSONObject(content);
      }
    } catch (Exception e) {
      Logger.error(e);
      this.deleteKey(path);
    }
    return json;
  }

  public final boolean exists(String path) {
    return FileUtil.exists(this.toFullPath(path));
  }

  /**
   * A missing or empty file yields an empty list, and the result is a new ArrayList that the
   * caller may modify.
   */
  public final List<String> readList(String path) {
    List<String> rtn = new ArrayList<String>();
    String temp = FileUtil.readFile(this.toFullPath(path));
    if (temp != null) {
      try {
        rtn.addAll(this.splitList(temp));
      } catch (Exception e) {}
    }
    return rtn;
  }

  public final void remove(String filename) {
    this.deleteKey(this.toFullPath(filename));
  }

  private void deleteKey(String path) {
    FileUtil.delete(path);
    this.timestamps.remove(path);
  }

  private String toFullPath(String filename) {
    return this.prefix + filename;
  }

  /**
   * For example, id 3 and "cfg" give prefix + "network_3/cfg", and the directory is created before
   * the name is appended.
   */
  public final String networkPath(int adNetworkId, String filename) {
    String rtn = this.prefix + "network_" + adNetworkId;
    FileUtil.mkdirs(rtn);
    rtn += "/" + filename;
    return rtn;
  }

  private static List<String> splitList(String content) {
    List<String> all = new ArrayList<String>();
    if (content != null) {
      try {
        if (content.length() == 0) {
          return all;
        }
        // Arrays.asList returns a fixed-size list, which readList copies into its own ArrayList.
        all = Arrays.asList(content.split("#!#%"));
      } catch (Exception e) {
        Logger.error(e);
      }
    }
    return all;
  }
}
