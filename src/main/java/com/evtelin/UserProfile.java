/*
 * Keeps one shared, mutable snapshot of the current user and device, created lazily by
 * `getInstance`; the trackers read it when building user and event properties. String fields
 * default to "UNKNOWN" so a value exists before anything is set, while displayName and userId
 * start null. `reset` clears only the account-derived fields. The trackers send gender, age,
 * memberCode, authsrc, displayName and userId only while the "isLogin" preference is true.
 */
package com.evtelin;

import mobi.quarador.music.standard.util.TextStyler;

public final class UserProfile {

  private static UserProfile instance = null;

  public String appId = "UNKNOWN";

  public String gender = "UNKNOWN";

  public String age = "UNKNOWN";

  public String deviceUdid = "UNKNOWN";

  public String memberCode = "UNKNOWN";

  public boolean subscriber;

  public String authSource = "UNKNOWN";

  public boolean admin;

  public boolean verified;

  public String networkType = "UNKNOWN";

  public boolean spotify;

  public boolean mute;

  public boolean videoAuto;

  public boolean musicAuto;

  public boolean notification;

  public int googlePlay;

  public String displayName;
  public String userId;

  /**
   * Calling `reset` here sets the same defaults that the field initializers already give.
   */
  private UserProfile() {
    reset();
  }

  public static UserProfile getInstance() {
    if (instance == null) {
      instance = new UserProfile();
    }

    return instance;
  }

  /**
   * Leaves appId, deviceUdid, networkType, googlePlay, the setting flags, displayName and userId
   * untouched. Only the account-tied fields go back to their defaults.
   */
  public final void reset() {
    gender = "UNKNOWN";
    age = "UNKNOWN";
    memberCode = "UNKNOWN";
    subscriber = false;
    authSource = "UNKNOWN";
    admin = false;
    verified = false;
  }

  public final String getGender() {
    return gender;
  }

  /**
   * Accepts female, male or other in any letter case and stores the argument as given, so "Male"
   * stays "Male". Anything else becomes "UNKNOWN". A null argument throws NullPointerException
   * from `equalsIgnoreCase`.
   */
  public final void setGender(String gender) {
    if (gender.equalsIgnoreCase("female")
        || gender.equalsIgnoreCase("male")
        || gender.equalsIgnoreCase("other")) {
      this.gender = gender;
    } else {
      this.gender = "UNKNOWN";
    }
  }

  public final String getAge() {
    return age;
  }

  /**
   * Keeps the text only when `TextStyler.isNumeric` accepts it; otherwise stores "UNKNOWN".
   */
  public final void setAge(String age) {
    if (TextStyler.isNumeric(age)) {
      this.age = age;
    } else {
      this.age = "UNKNOWN";
    }
  }

  public final String getDeviceUdid() {
    return deviceUdid;
  }

  public final void setDeviceUuid(String deviceUdid) {
    this.deviceUdid = deviceUdid;
  }

  public final String getMemberCode() {
    return memberCode;
  }

  public final void setMemberCode(String memberCode) {
    this.memberCode = memberCode;
  }

  public final boolean isSubscriber() {
    return subscriber;
  }

  public final void setSubscriber(boolean subscriber) {
    this.subscriber = subscriber;
  }

  public final String getAppId() {
    return appId;
  }

  public final void setAppId(String appId) {
    this.appId = appId;
  }

  public final String getAuthSource() {
    return authSource;
  }

  public final void setAuthSource(String authSource) {
    this.authSource = authSource;
  }

  public final boolean isAdmin() {
    return admin;
  }

  public final void setAdmin(boolean admin) {
    this.admin = admin;
  }

  public final void setVerified(boolean verified) {
    this.verified = verified;
  }

  public final String getNetworkType() {
    return networkType;
  }

  public final void setNetworkType(String networkType) {
    this.networkType = networkType;
  }

  public final boolean isSpotify() {
    return spotify;
  }

  public final void setSpotify(boolean spotify) {
    this.spotify = spotify;
  }

  public final boolean isMute() {
    return mute;
  }

  public final void setMute(boolean mute) {
    this.mute = mute;
  }

  public final boolean isVideoAuto() {
    return videoAuto;
  }

  public final void setVideoAuto(boolean videoAuto) {
    this.videoAuto = videoAuto;
  }

  public final boolean isMusicAuto() {
    return musicAuto;
  }

  public final void setMusicAuto(boolean musicAuto) {
    this.musicAuto = musicAuto;
  }

  public final boolean isNotification() {
    return notification;
  }

  public final void setNotification(boolean notification) {
    this.notification = notification;
  }

  public final String getDisplayName() {
    return displayName;
  }

  public final void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public final int getGooglePlay() {
    return googlePlay;
  }

  public final void setGooglePlay(int googlePlay) {
    this.googlePlay = googlePlay;
  }

  public final String getUserId() {
    return userId;
  }

  public final void setUserId(String userId) {
    this.userId = userId;
  }
}
