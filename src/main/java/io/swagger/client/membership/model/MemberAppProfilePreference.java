/*
 * Holds one key/value preference of a member's app profile, read from "preferenceKey" and
 * "preferenceValue". The key is a String, but the value is typed Object, so Gson picks its Java
 * type from the JSON itself. equals and hashCode use both fields, so two preferences with the same
 * key and different values are different objects.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A preference of the member app profile.
 */
@ApiModel(description = "A preference of the member app profile.")
public class MemberAppProfilePreference {

    @SerializedName("preferenceKey")
    private String preferenceKey = null;

    /**
     * With Gson's default handling of Object, a JSON number 3 reads back as the Double 3.0 and a
     * JSON object as a Map. A value set in code as Integer 3 is therefore a different type from
     * the one parsed from the same JSON.
     */
    @SerializedName("preferenceValue")
    private Object preferenceValue = null;

    /**
     * the preference key
     * @return preferenceKey
     **/
    @ApiModelProperty(value = "the preference key")
    public String getPreferenceKey() {
        return preferenceKey;
    }

    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    /**
     * the preference value
     * @return preferenceValue
     **/
    @ApiModelProperty(value = "the preference value")
    public Object getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(Object preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MemberAppProfilePreference memberAppProfilePreference = (MemberAppProfilePreference) o;
        return ObjectsCompat.equal(this.preferenceKey, memberAppProfilePreference.preferenceKey) &&
                ObjectsCompat.equal(this.preferenceValue, memberAppProfilePreference.preferenceValue);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(preferenceKey, preferenceValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MemberAppProfilePreference {\n");
        sb.append("    preferenceKey: ").append(toIndentedString(preferenceKey)).append("\n");
        // The value prints through its own toString, so a Map value shows in map form, indented if
        // it spans several lines.
        sb.append("    preferenceValue: ").append(toIndentedString(preferenceValue)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}
