/*
 * Declares the contract for a source of ad units. It covers listing unit groups and checking each
 * group's freshness, delay and preload count, storing and listing fetched Ad2 ads, requesting a
 * unit from a network, reporting errors, and two lookups, interpolate and resolveUrl.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.adnetwork.AdNetworkListener;
import com.elderix.sdk.config.UnitSettings;
import com.elderix.sdk.model.Ad2;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.List;

import org.json.JSONObject;

public interface AdDataProvider {
  public void reset();
  public List<UnitSettings> getGroups();
  public boolean isUpToDate(String groupId, long serverTime);
  public long getDelay(String groupId);
  boolean hasPlacement(String placementId);
  public boolean isUnresolvable(int type);
  public List<Ad2> getAds();
  public boolean addAd(String groupId, Ad2 adUnit);
  /**
   * Returns nothing, so the outcome of a unit request can only reach the caller through the given
   * AdNetworkListener.
   */
  public void requestUnit(UnitSettings uc, AdNetworkListener networkListener, JSONObject ctx, InternalRequestInfo reqInfo);
  public void onError(int error, String message);
  public int getPreloadCount(String groupId);

  double interpolate(double cridPhId, UnitSettings adUnit, double crid);

  String resolveUrl(String seed, int matchType);
}
