/*
 * Builds the list of labels to set on a message and maps each label to and from its JSON string.
 * Labels are added one at a time through addLabelsItem or all at once through setLabels, and Gson
 * writes each one through LabelsEnum.Adapter as "READ" or "UNREAD". Reading goes through
 * fromValue, so an unknown string in the JSON becomes a null element instead of an error. equals
 * and hashCode follow the whole list.
 */
package io.swagger.client.inbox.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The labels to set on a message.
 */
@ApiModel(description = "The labels to set on a message.")
public class InboxUpdatedLabel {

    @SerializedName("labels")
    private List<LabelsEnum> labels = null;

    public InboxUpdatedLabel addLabelsItem(LabelsEnum labelsItem) {
        // Creates the list on first use, so an object that was never given labels keeps a null
        // list, not an empty one.
        if (this.labels == null) {
            this.labels = new ArrayList<LabelsEnum>();
        }
        // Repeats are not checked: adding READ twice gives [READ, READ]. If setLabels stored a
        // list first, this appends to the same list the caller passed in.
        this.labels.add(labelsItem);
        return this;
    }

    /**
     * the labels
     * @return labels
     **/
    @ApiModelProperty(value = "the labels")
    public List<LabelsEnum> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelsEnum> labels) {
        this.labels = labels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InboxUpdatedLabel inboxUpdatedLabel = (InboxUpdatedLabel) o;
        return ObjectsCompat.equal(this.labels, inboxUpdatedLabel.labels);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(labels);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class InboxUpdatedLabel {\n");
        sb.append("    labels: ").append(toIndentedString(labels)).append("\n");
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

    /**
     * A label of a message.
     */
    @JsonAdapter(value = LabelsEnum.Adapter.class)
    public enum LabelsEnum {

        READ("READ"),
        UNREAD("UNREAD");

        /**
         * This field is the string written to and matched from JSON. It equals the constant's name
         * here, but fromValue matches on this field and not on the name.
         */
        private String value;

        LabelsEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        @Override
        public final String toString() {
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive match on the wire string; unknown or null input gives null.
         */
        public static LabelsEnum fromValue(String value) {
            for (LabelsEnum b : LabelsEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<LabelsEnum> {

            @Override
            public void write(JsonWriter jsonWriter, LabelsEnum enumeration) throws IOException {
                // Writes the wire string, so UNREAD becomes the JSON string "UNREAD".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public LabelsEnum read(JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                // A JSON value such as "Read" matches no constant, so fromValue returns null and
                // the list gets a null element rather than a parse failure.
                return LabelsEnum.fromValue(String.valueOf(value));
            }
        }
    }
}
