/*
 * Holds the payload inside a register-device response: a single nullable device id that Gson reads
 * from the "deviceId" key. equals, hashCode and toString all go through that one field.
 */
package io.swagger.client.device.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Payload of a register-device response.
 */
@ApiModel(description = "Payload of a register-device response.")
public class DeviceCreateOrUpdateOwnDeviceResponseData {

    /**
     * Boxed Long, so a missing or JSON-null "deviceId" leaves it null rather than 0; callers that
     * unbox it must check for null first.
     */
    @SerializedName("deviceId")
    private Long deviceId = null;

    /**
     * the device id
     * @return deviceId
     **/
    @ApiModelProperty(value = "the device id")
    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means a subclass instance is never equal to this class, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceCreateOrUpdateOwnDeviceResponseData deviceCreateOrUpdateOwnDeviceResponseData = (DeviceCreateOrUpdateOwnDeviceResponseData) o;
        return ObjectsCompat.equal(this.deviceId, deviceCreateOrUpdateOwnDeviceResponseData.deviceId);
    }

    @Override
    public int hashCode() {
        // Built from the same field that equals checks, so equal objects always land on equal hash
        // codes.
        return ObjectsCompat.hash(deviceId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceCreateOrUpdateOwnDeviceResponseData {\n");
        // A null id prints as "null", giving "class DeviceCreateOrUpdateOwnDeviceResponseData {\n
        // deviceId: null\n}".
        sb.append("    deviceId: ").append(toIndentedString(deviceId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // A Long's text has no line breaks, so here the replace leaves it unchanged; it only
        // matters for multi-line values.
        return o.toString().replace("\n", "\n    ");
    }
}
