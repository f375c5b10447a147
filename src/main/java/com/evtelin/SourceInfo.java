/*
 * One lazily created, shared holder for a source id and name. Both fields start null and can be
 * set directly or through the setters.
 */
package com.evtelin;

public final class SourceInfo {
  private static SourceInfo instance = null;
  public String sourceId;
  public String sourceName;

  private SourceInfo() {}

  public static SourceInfo getInstance() {
    if (instance == null) {
      instance = new SourceInfo();
    }

    return instance;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }
}
