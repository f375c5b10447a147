/*
 * Request body naming the kind of file to upload, holding one ResourceTypeEnum under the JSON key
 * "resourceType". The nested enum has a single constant, AVATAR, and its Gson adapter writes and
 * reads that constant as the string "AVATAR". resourceType can be set fluently through
 * resourceType(...), which returns this, or through setResourceType. equals, hashCode and toString
 * all use that one field.
 */
package io.swagger.client.membership.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The kind of file to upload.
 */
@ApiModel(description = "The kind of file to upload.")
public class Body1 {

    @SerializedName("resourceType")
    private ResourceTypeEnum resourceType = null;

    /**
     * The fluent form lets new Body1().resourceType(ResourceTypeEnum.AVATAR) build a ready body in
     * one expression.
     */
    public Body1 resourceType(ResourceTypeEnum resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    /**
     * the resource type
     * @return resourceType
     **/
    @ApiModelProperty(value = "the resource type")
    public ResourceTypeEnum getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceTypeEnum resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Body1 body1 = (Body1) o;
        return ObjectsCompat.equal(this.resourceType, body1.resourceType);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(resourceType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Body1 {\n");
        sb.append("    resourceType: ").append(toIndentedString(resourceType)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // An unset type prints as "resourceType: null".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * The resource type.
     */
    @JsonAdapter(value = ResourceTypeEnum.Adapter.class)
    public enum ResourceTypeEnum {

        /**
         * AVATAR is the only constant, so fromValue can return AVATAR or null and nothing else.
         */
        AVATAR("AVATAR");

        private String value;

        ResourceTypeEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            // String.valueOf makes toString print "null" rather than throw if value were ever
            // null.
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive match on the wire string; unknown or null input gives null.
         */
        public static ResourceTypeEnum fromValue(String value) {
            for (ResourceTypeEnum b : ResourceTypeEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<ResourceTypeEnum> {

            @Override
            public void write(JsonWriter jsonWriter, ResourceTypeEnum enumeration) throws IOException {
                // Sends the wire string, so AVATAR goes out as "AVATAR".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public ResourceTypeEnum read(JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                // An incoming "avatar", or any other unknown string, reads as a null resourceType
                // rather than an exception.
                return ResourceTypeEnum.fromValue(String.valueOf(value));
            }
        }
    }
}
