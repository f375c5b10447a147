/*
 * Describes one purchasable product as a Gson-mapped data object with seven fields, two of them
 * typed by the nested ProductTypeEnum and PurchaseTypeEnum. Every field has a fluent setter that
 * returns this, a getter and a void setter. equals and hashCode use the same seven fields, and
 * toString prints them in declaration order. Each nested enum keeps its JSON string in a value
 * field and has its own Adapter, so Gson writes that string and reads one back through fromValue.
 */
package io.swagger.client.billing.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "The product information.")
public class BillingProduct {

    /**
     * Every JSON key matches its field name, and Gson reads and writes these fields directly by
     * those keys, so the accessors play no part in serialization.
     */
    @SerializedName(value = "productId")
    private Long productId;

    @SerializedName(value = "forumId")
    private String forumId;

    @SerializedName(value = "productName")
    private String productName;

    @SerializedName(value = "productType")
    private ProductTypeEnum productType;

    @SerializedName(value = "purchaseType")
    private PurchaseTypeEnum purchaseType;

    /**
     * The boxed Integer lets productCredit stay null when the JSON omits it, and toString prints
     * such a value as null.
     */
    @SerializedName(value = "productCredit")
    private Integer productCredit;

    /**
     * Kept as the raw string from JSON; nothing here parses or checks its format.
     */
    @SerializedName(value = "initialDuration")
    private String initialDuration;

    /**
     * Fluent setters like this one return this so a product can be built in one expression, e.g.
     * new BillingProduct().productId(1L).productType(ProductTypeEnum.CREDIT).productCredit(100).
     */
    public BillingProduct productId(Long productId) {
        this.productId = productId;
        return this;
    }

    @ApiModelProperty(value = "The product id")
    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public BillingProduct forumId(String forumId) {
        this.forumId = forumId;
        return this;
    }

    @ApiModelProperty(value = "name of the artist's forum")
    public String getForumId() {
        return this.forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public BillingProduct productName(String productName) {
        this.productName = productName;
        return this;
    }

    @ApiModelProperty(value = "the product name")
    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BillingProduct productType(ProductTypeEnum productType) {
        this.productType = productType;
        return this;
    }

    @ApiModelProperty(value = "the product type")
    public ProductTypeEnum getProductType() {
        return this.productType;
    }

    public void setProductType(ProductTypeEnum productType) {
        this.productType = productType;
    }

    public BillingProduct purchaseType(PurchaseTypeEnum purchaseType) {
        this.purchaseType = purchaseType;
        return this;
    }

    @ApiModelProperty(value = "the purchase type")
    public PurchaseTypeEnum getPurchaseType() {
        return this.purchaseType;
    }

    public void setPurchaseType(PurchaseTypeEnum purchaseType) {
        this.purchaseType = purchaseType;
    }

    public BillingProduct productCredit(Integer productCredit) {
        this.productCredit = productCredit;
        return this;
    }

    @ApiModelProperty(value = "The product credit")
    public Integer getProductCredit() {
        return this.productCredit;
    }

    public void setProductCredit(Integer productCredit) {
        this.productCredit = productCredit;
    }

    public BillingProduct initialDuration(String initialDuration) {
        this.initialDuration = initialDuration;
        return this;
    }

    @ApiModelProperty(value = "the subscription product's duration.")
    public String getInitialDuration() {
        return this.initialDuration;
    }

    public void setInitialDuration(String initialDuration) {
        this.initialDuration = initialDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Exact class comparison makes a subclass instance unequal to a BillingProduct even when
        // all seven fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BillingProduct billingProduct = (BillingProduct) o;

        // Compares the seven fields pairwise through ObjectsCompat.equal and stops at the first
        // mismatch, because && short-circuits.
        return ObjectsCompat.equal(this.productId, billingProduct.productId) &&
                ObjectsCompat.equal(this.forumId, billingProduct.forumId) &&
                ObjectsCompat.equal(this.productName, billingProduct.productName) &&
                ObjectsCompat.equal(this.productType, billingProduct.productType) &&
                ObjectsCompat.equal(this.purchaseType, billingProduct.purchaseType) &&
                ObjectsCompat.equal(this.productCredit, billingProduct.productCredit) &&
                ObjectsCompat.equal(this.initialDuration, billingProduct.initialDuration);
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals so that equal products hash alike; a new field goes
        // into both methods.
        return ObjectsCompat.hash(productId, forumId, productName, productType, purchaseType,
                productCredit, initialDuration);
    }

    @Override
    public String toString() {
        // Builds a block with one indented line per field, e.g. a product with only productId 3
        // set prints productId: 3 and null for the other six.
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingProduct {\n");
        sb.append("    productId: ").append(toIndentedString(this.productId)).append("\n");
        sb.append("    forumId: ").append(toIndentedString(this.forumId)).append("\n");
        sb.append("    productName: ").append(toIndentedString(this.productName)).append("\n");
        sb.append("    productType: ").append(toIndentedString(this.productType)).append("\n");
        sb.append("    purchaseType: ").append(toIndentedString(this.purchaseType)).append("\n");
        sb.append("    productCredit: ").append(toIndentedString(this.productCredit)).append("\n");
        sb.append("    initialDuration: ").append(toIndentedString(this.initialDuration)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    /**
     * Null becomes the text null; otherwise each newline in the value's text gets four spaces
     * after it, so nested multi-line output lines up under the field.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Gson uses the nested Adapter named here for every ProductTypeEnum value, in the productType
     * field and anywhere else the type appears.
     */
    @JsonAdapter(value = ProductTypeEnum.Adapter.class)
    public enum ProductTypeEnum {

        /**
         * Each constant's wire string matches its name, so the JSON holds CREDIT or SUBSCRIPTION.
         */
        CREDIT("CREDIT"),  SUBSCRIPTION("SUBSCRIPTION");

        private String value;

        ProductTypeEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public final String toString() {
            return String.valueOf(this.value);
        }

        /**
         * Scans the constants for an exact, case-sensitive match of value; "credit", an empty
         * string or null match none and return null.
         */
        public static ProductTypeEnum fromValue(String value) {
            for (ProductTypeEnum b : ProductTypeEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<ProductTypeEnum> {

            @Override
            public void write(JsonWriter jsonWriter, ProductTypeEnum productTypeEnum) throws IOException {
                // Writes the wire string from getValue, e.g. SUBSCRIPTION is written as the JSON
                // string "SUBSCRIPTION".
                jsonWriter.value(productTypeEnum.getValue());
            }

            @Override
            public ProductTypeEnum read(JsonReader jsonReader) throws IOException {
                // nextString reads the next token as a string; fromValue then turns an unknown
                // string into null rather than failing the whole parse.
                String object = String.valueOf(jsonReader.nextString());

                return ProductTypeEnum.fromValue(String.valueOf(object));
            }
        }
    }

    /**
     * The purchase type
     */
    @JsonAdapter(value = PurchaseTypeEnum.Adapter.class)
    public enum PurchaseTypeEnum {

        /**
         * Three purchase kinds, each serialized as its own name.
         */
        CONSUMABLE("CONSUMABLE"),  RENEWABLE_SUBSCRIPTION("RENEWABLE_SUBSCRIPTION"),  NON_RENEWABLE_SUBSCRIPTION("NON_RENEWABLE_SUBSCRIPTION");
        private String value;

        PurchaseTypeEnum(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
        public final String toString() {
            return String.valueOf(this.value);
        }

        /**
         * Same exact-match scan as ProductTypeEnum.fromValue: "RENEWABLE_SUBSCRIPTION" returns
         * that constant, and anything that matches no constant returns null.
         */
        public static PurchaseTypeEnum fromValue(String value) {
            for (PurchaseTypeEnum b : PurchaseTypeEnum.values()) {
                if (String.valueOf(b.value).equals(value)) {
                    return b;
                }
            }
            return null;
        }

        public static class Adapter extends TypeAdapter<PurchaseTypeEnum> {
            @Override
            public void write(JsonWriter jsonWriter, PurchaseTypeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public PurchaseTypeEnum read(JsonReader jsonReader) throws IOException {
                // An unrecognised purchaseType string reads as null, so callers of getPurchaseType
                // should expect null.
                String object = String.valueOf(jsonReader.nextString());

                return PurchaseTypeEnum.fromValue(String.valueOf(object));
            }
        }
    }
}
