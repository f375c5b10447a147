/*
 * Holds the JSON response to registering a device: Gson fills the single data field from the
 * "data" key, and the accessors, equals, hashCode and toString all work on that one field. The
 * nested DeviceCreateOrUpdateOwnDeviceResponseData carries the device id, and toString embeds that
 * object's multi-line text indented one level.
 */
package io.swagger.client.device.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The result of registering a device.
 */
@ApiModel(description = "The result of registering a device.")
public class DeviceCreateOrUpdateOwnDeviceResponse {

    /**
     * Stays null when the response has no "data" key.
     */
    @SerializedName("data")
    private DeviceCreateOrUpdateOwnDeviceResponseData data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public DeviceCreateOrUpdateOwnDeviceResponseData getData() {
        return data;
    }

    public void setData(DeviceCreateOrUpdateOwnDeviceResponseData data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes rather than using instanceof keeps equals symmetric, since an
        // instance of a subclass never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceCreateOrUpdateOwnDeviceResponse deviceCreateOrUpdateOwnDeviceResponse = (DeviceCreateOrUpdateOwnDeviceResponse) o;
        return ObjectsCompat.equal(this.data, deviceCreateOrUpdateOwnDeviceResponse.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal objects give equal hash codes.
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceCreateOrUpdateOwnDeviceResponse {\n");
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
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
        // Indents every line after the first by four spaces, so nested "class ...Data {\n
        // deviceId: 7\n}" becomes "class ...Data {\n        deviceId: 7\n    }", putting its inner
        // line at eight spaces and its closing brace under the "data:" entry.
        return o.toString().replace("\n", "\n    ");
    }
}
