/*
 * Wraps a reply that lists products: a numeric code, a list of product details and a message, each
 * mapped by Gson from its SerializedName key. The list is null until it is set, parsed from JSON
 * or grown by addDataItem, which creates an ArrayList on first use. Fluent methods return this for
 * chaining, and equals, hashCode and toString cover all three fields.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * the product response.
 */
@ApiModel(description = "the product response.")
public class BillingGetProductsResponse {
    @SerializedName("code")
    private Integer code = null;

    /**
     * Null, not empty, when the reply has no data key, so callers of getData must check for null
     * before they iterate.
     */
    @SerializedName("data")
    private List<BillingProductDetail> data = null;

    @SerializedName("message")
    private String message = null;

    public BillingGetProductsResponse code(Integer code) {
        this.code = code;
        return this;
    }

    /**
     * code
     * @return code
     **/
    @ApiModelProperty(value = "code")
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public BillingGetProductsResponse data(List<BillingProductDetail> data) {
        this.data = data;
        return this;
    }

    /**
     * Creates the list on first use, so adding works even while the field is null. For example,
     * two calls on a fresh instance leave a two-element ArrayList. If data was set to a list that
     * does not support add, this call throws.
     */
    public BillingGetProductsResponse addDataItem(BillingProductDetail dataItem) {
        if (this.data == null) {
            this.data = new ArrayList<BillingProductDetail>();
        }
        this.data.add(dataItem);
        return this;
    }

    /**
     * Get data
     * @return data
     **/
    @ApiModelProperty(value = "")
    public List<BillingProductDetail> getData() {
        // Returns the stored list itself, so changes made through it change this object too.
        return data;
    }

    public void setData(List<BillingProductDetail> data) {
        this.data = data;
    }

    public BillingGetProductsResponse message(String message) {
        this.message = message;
        return this;
    }

    /**
     * message
     * @return message
     **/
    @ApiModelProperty(value = "message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so subclass instances never compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingGetProductsResponse getProductsResponse = (BillingGetProductsResponse) o;
        return ObjectsCompat.equal(this.code, getProductsResponse.code) &&
                ObjectsCompat.equal(this.data, getProductsResponse.data) &&
                ObjectsCompat.equal(this.message, getProductsResponse.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal responses give equal hash
        // codes.
        return ObjectsCompat.hash(code, data, message);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingGetProductsResponse {\n");

        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        // The list prints through its own toString, and any line breaks inside it are indented
        // under the data label.
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null code, list or message prints as the text null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
