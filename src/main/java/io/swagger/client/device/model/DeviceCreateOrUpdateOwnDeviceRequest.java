/*
 * Builds the JSON body that registers the current device, with Gson writing each of the four
 * fields under the key in its SerializedName. Callers fill it through the chaining methods, which
 * return this, or through the setters, and may mix the two. equals, hashCode and toString read the
 * same four fields in the same order, so a new field must be added to all three.
 */
package io.swagger.client.device.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The device to register for push messages.
 */
@ApiModel(description = "The device to register for push messages.")
public class DeviceCreateOrUpdateOwnDeviceRequest {

    /**
     * All four fields start null, and nothing here checks that any of them is set before the
     * object is sent.
     */
    @SerializedName("regId")
    private String regId = null;

    @SerializedName("deviceName")
    private String deviceName = null;

    @SerializedName("osVersion")
    private String osVersion = null;

    @SerializedName("deviceUuid")
    private String deviceUuid = null;

    /**
     * Returns this so a request can be written as one chain, for example new
     * DeviceCreateOrUpdateOwnDeviceRequest().regId(token).deviceName(model).osVersion(release).deviceUuid(id).
     */
    public DeviceCreateOrUpdateOwnDeviceRequest regId(String regId) {
        this.regId = regId;
        return this;
    }

    /**
     * the push registration token
     * @return regId
     **/
    @ApiModelProperty(value = "the push registration token")
    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public DeviceCreateOrUpdateOwnDeviceRequest deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * the device model name
     * @return deviceName
     **/
    @ApiModelProperty(value = "the device model name")
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DeviceCreateOrUpdateOwnDeviceRequest osVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    /**
     * the OS release
     * @return osVersion
     **/
    @ApiModelProperty(value = "the OS release")
    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Each call replaces the earlier value, so calling deviceUuid twice keeps only the second
     * string.
     */
    public DeviceCreateOrUpdateOwnDeviceRequest deviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
        return this;
    }

    /**
     * the app installation id
     * @return deviceUuid
     **/
    @ApiModelProperty(value = "the app installation id")
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    /**
     * Requests are equal only when they are exactly the same class and all four strings match
     * through ObjectsCompat.equal. Two requests that differ only in regId are therefore different
     * objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceCreateOrUpdateOwnDeviceRequest deviceCreateOrUpdateOwnDeviceRequest = (DeviceCreateOrUpdateOwnDeviceRequest) o;
        return ObjectsCompat.equal(this.regId, deviceCreateOrUpdateOwnDeviceRequest.regId) &&
                ObjectsCompat.equal(this.deviceName, deviceCreateOrUpdateOwnDeviceRequest.deviceName) &&
                ObjectsCompat.equal(this.osVersion, deviceCreateOrUpdateOwnDeviceRequest.osVersion) &&
                ObjectsCompat.equal(this.deviceUuid, deviceCreateOrUpdateOwnDeviceRequest.deviceUuid);
    }

    /**
     * Hashes the same four fields that equals compares, in the same order, so equal requests share
     * a hash code.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(regId, deviceName, osVersion, deviceUuid);
    }

    /**
     * Lists each field on its own indented line and prints "null" for any field not yet set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceCreateOrUpdateOwnDeviceRequest {\n");
        sb.append("    regId: ").append(toIndentedString(regId)).append("\n");
        sb.append("    deviceName: ").append(toIndentedString(deviceName)).append("\n");
        sb.append("    osVersion: ").append(toIndentedString(osVersion)).append("\n");
        sb.append("    deviceUuid: ").append(toIndentedString(deviceUuid)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value yields the four-letter text "null" instead of a NullPointerException. Any
        // other value gets four spaces after each newline, so "x\ny" becomes "x\n    y".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
