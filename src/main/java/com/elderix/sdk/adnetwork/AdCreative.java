/*
 * Plain holder of a creative's ids, campaign, priority and status.
 */
package com.elderix.sdk.adnetwork;

public final class AdCreative {
   public int campaignId;
   public String adId;
   public String creativeId;
   public int priority;
   public int status;
}
