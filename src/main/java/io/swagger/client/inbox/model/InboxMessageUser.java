/*
 * Models one party on an inbox message as a Gson-mapped bean with a name, an id, a portrait URL
 * and two flags. Each field has a getter, a void setter and a chaining setter that returns this.
 * equals, hashCode and toString cover the same five fields, so a new field must be added to all
 * three. InboxMessage holds two of these, one for each side.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * the sender/receiver of this message, which would be a artist, fan or system.
 */
@ApiModel(description = "the sender/receiver of this message, which would be a artist, fan or system.")
public class InboxMessageUser {
  
  @SerializedName(value = "displayName")
  private String displayName = null;
  @SerializedName(value = "userId")
  private Long userId = null;
  @SerializedName(value = "portraitUrl")
  private String portraitUrl = null;
  /**
   * Defaults to false. A payload without the key leaves it false, but an explicit JSON null
   * replaces it with null, so callers unboxing it should still check.
   */
  @SerializedName(value = "artist")
  private Boolean artist = false;
  /**
   * Same default and null behaviour as artist.
   */
  @SerializedName(value = "superFan")
  private Boolean superFan = false;

  /**
   * the display name of the user
   * @return displayName
   **/
  @ApiModelProperty(value = "the display name of the user")
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  public InboxMessageUser displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * the user id from the system
   * @return userId
   **/
  @ApiModelProperty(value = "the user id from the system")
  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }
  
  public InboxMessageUser userId(Long userId) {
    this.userId = userId;
    return this;
  }

  /**
   * the portrait url
   * @return portraitUrl
   **/
  @ApiModelProperty(value = "the portrait url")
  public String getPortraitUrl() {
    return portraitUrl;
  }

  public void setPortraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
  }
  
  public InboxMessageUser portraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
    return this;
  }

  /**
   * the user is an artist or not
   * @return artist
   **/
  @ApiModelProperty(value = "the user is an artist or not")
  public Boolean getArtist() {
    return artist;
  }

  public void setArtist(Boolean artist) {
    this.artist = artist;
  }
  
  public InboxMessageUser artist(Boolean artist) {
    this.artist = artist;
    return this;
  }

  /**
   * the user is a super fan or not
   * @return superFan
   **/
  @ApiModelProperty(value = "the user is a super fan or not")
  public Boolean getSuperFan() {
    return superFan;
  }

  public void setSuperFan(Boolean superFan) {
    this.superFan = superFan;
  }
  
  public InboxMessageUser superFan(Boolean superFan) {
    this.superFan = superFan;
    return this;
  }
  
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares classes with getClass, so a subclass instance is never equal to an
    // InboxMessageUser.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InboxMessageUser inboxUser = (InboxMessageUser) o;
    // Compares all five fields through ObjectsCompat.equal and stops at the first one that
    // differs.
    return ObjectsCompat.equal(this.displayName, inboxUser.displayName) &&
        ObjectsCompat.equal(this.userId, inboxUser.userId) &&
        ObjectsCompat.equal(this.portraitUrl, inboxUser.portraitUrl) &&
        ObjectsCompat.equal(this.artist, inboxUser.artist) &&
        ObjectsCompat.equal(this.superFan, inboxUser.superFan);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the five fields that equals compares, so equal users hash alike.
    return ObjectsCompat.hash(displayName, userId, portraitUrl, artist, superFan);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InboxMessageUser {\n");
    
    sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    portraitUrl: ").append(toIndentedString(portraitUrl)).append("\n");
    sb.append("    artist: ").append(toIndentedString(artist)).append("\n");
    sb.append("    superFan: ").append(toIndentedString(superFan)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each line break so multi-line field values stay indented inside the
    // dump.
    return o.toString().replace("\n", "\n    ");
  }

}
