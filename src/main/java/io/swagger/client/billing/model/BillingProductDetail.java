/*
 * Holds one billing product that Gson reads from or writes to JSON. Each field is bound to a JSON
 * key by @SerializedName and stays null when that key is absent. Every field has a getter, a
 * setter and a fluent method of the same name that returns this, so calls chain, as in new
 * BillingProductDetail().productId(5L).productName("Album"). The map and list fields also have
 * item methods that create their container on first use. The two nested enums carry their own Gson
 * adapters, which turn the JSON string into a constant and back, and equals, hashCode and toString
 * each cover all ten fields.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "The product detail information.")
public class BillingProductDetail  {
  
  @SerializedName("productId")
  private Long productId = null;

  @SerializedName("forumId")
  private String forumId = null;

  @SerializedName("productName")
  private String productName = null;

  @SerializedName("productType")
  private ProductTypeEnum productType = null;

  @SerializedName("purchaseType")
  private PurchaseTypeEnum purchaseType = null;

  @SerializedName("productPrice")
  private BillingProductPrice productPrice = null;

  /**
   * Each String key maps to its own price object; the map stays null until it is set or until
   * putCountryProductPricesItem creates it.
   */
  @SerializedName("countryProductPrices")
  private Map<String, BillingProductPrice> countryProductPrices = null;

  @SerializedName("productCredit")
  private Integer productCredit = null;

  @SerializedName("initialDuration")
  private String initialDuration = null;

  /**
   * Stays null until it is set or until addPaymentMethodsItem makes an empty list; a JSON empty
   * array deserializes to an empty list rather than null.
   */
  @SerializedName("paymentMethods")
  private List<BillingPaymentMethod> paymentMethods = null;

  /**
   * The product id
   * @return productId
   **/
  @ApiModelProperty(value = "The product id")
  public Long getProductId() {
    return productId;
  }

  public void setProductId(Long productId) {
    this.productId = productId;
  }

  /**
   * Fluent form of the setter: it assigns the same field and returns this, so several fields can
   * be set in one expression, as the other chaining methods below also allow.
   */
  public BillingProductDetail productId(Long productId) {
    this.productId = productId;
    return this;
  }

  /**
   * name of the artist's forum
   * @return forumId
   **/
  @ApiModelProperty(value = "name of the artist's forum")
  public String getForumId() {
    return forumId;
  }

  public void setForumId(String forumId) {
    this.forumId = forumId;
  }

  public BillingProductDetail forumId(String forumId) {
    this.forumId = forumId;
    return this;
  }

  /**
   * the product name
   * @return productName
   **/
  @ApiModelProperty(value = "the product name")
  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public BillingProductDetail productName(String productName) {
    this.productName = productName;
    return this;
  }

  /**
   * the product type
   * @return productType
   **/
  @ApiModelProperty(value = "the product type")
  public ProductTypeEnum getProductType() {
    return productType;
  }

  public void setProductType(ProductTypeEnum productType) {
    this.productType = productType;
  }

  public BillingProductDetail productType(ProductTypeEnum productType) {
    this.productType = productType;
    return this;
  }

  /**
   * the purchase type
   * @return purchaseType
   **/
  @ApiModelProperty(value = "the purchase type")
  public PurchaseTypeEnum getPurchaseType() {
    return purchaseType;
  }

  public void setPurchaseType(PurchaseTypeEnum purchaseType) {
    this.purchaseType = purchaseType;
  }

  public BillingProductDetail purchaseType(PurchaseTypeEnum purchaseType) {
    this.purchaseType = purchaseType;
    return this;
  }

  /**
   * Get productPrice
   * @return productPrice
   **/
  @ApiModelProperty(value = "")
  public BillingProductPrice getProductPrice() {
    return productPrice;
  }

  public void setProductPrice(BillingProductPrice productPrice) {
    this.productPrice = productPrice;
  }

  public BillingProductDetail productPrice(BillingProductPrice productPrice) {
    this.productPrice = productPrice;
    return this;
  }

  /**
   * Get countryProductPrices
   * @return countryProductPrices
   **/
  @ApiModelProperty(value = "")
  public Map<String, BillingProductPrice> getCountryProductPrices() {
    return countryProductPrices;
  }

  public void setCountryProductPrices(Map<String, BillingProductPrice> countryProductPrices) {
    this.countryProductPrices = countryProductPrices;
  }

  /**
   * Stores the caller's map reference itself, so later putCountryProductPricesItem calls write
   * into that same map, and an unmodifiable map passed here makes put throw.
   */
  public BillingProductDetail countryProductPrices(Map<String, BillingProductPrice> countryProductPrices) {
    this.countryProductPrices = countryProductPrices;
    return this;
  }

  /**
   * Creates a HashMap on the first call so callers need not set the map first; a repeated key
   * replaces the earlier price, so putting "US" twice keeps only the second value.
   */
  public BillingProductDetail putCountryProductPricesItem(String key, BillingProductPrice countryProductPricesItem) {
    if (this.countryProductPrices == null) {
      this.countryProductPrices = new HashMap<>();
    }
    this.countryProductPrices.put(key, countryProductPricesItem);
    return this;
  }

  /**
   * The product credit
   * @return productCredit
   **/
  @ApiModelProperty(value = "The product credit")
  public Integer getProductCredit() {
    return productCredit;
  }

  public void setProductCredit(Integer productCredit) {
    this.productCredit = productCredit;
  }

  public BillingProductDetail productCredit(Integer productCredit) {
    this.productCredit = productCredit;
    return this;
  }

  /**
   * subscription duration, use ISO 8601 format
   * @return initialDuration
   **/
  @ApiModelProperty(value = "subscription duration, use ISO 8601 format")
  public String getInitialDuration() {
    return initialDuration;
  }

  public void setInitialDuration(String initialDuration) {
    this.initialDuration = initialDuration;
  }

  public BillingProductDetail initialDuration(String initialDuration) {
    this.initialDuration = initialDuration;
    return this;
  }

  /**
   * Get paymentMethods
   * @return paymentMethods
   **/
  @ApiModelProperty(value = "")
  public List<BillingPaymentMethod> getPaymentMethods() {
    return paymentMethods;
  }

  public void setPaymentMethods(List<BillingPaymentMethod> paymentMethods) {
    this.paymentMethods = paymentMethods;
  }

  /**
   * Keeps the caller's list reference itself, so addPaymentMethodsItem later appends to that same
   * list.
   */
  public BillingProductDetail paymentMethods(List<BillingPaymentMethod> paymentMethods) {
    this.paymentMethods = paymentMethods;
    return this;
  }

  /**
   * Creates an ArrayList on first use and then appends; duplicates and null items are kept, in
   * call order.
   */
  public BillingProductDetail addPaymentMethodsItem(BillingPaymentMethod paymentMethodsItem) {
    if (this.paymentMethods == null) {
      this.paymentMethods = new ArrayList<>();
    }
    this.paymentMethods.add(paymentMethodsItem);
    return this;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because this uses getClass rather than instanceof, a subclass instance never equals a
    // BillingProductDetail, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillingProductDetail billingProductDetail = (BillingProductDetail) o;
    // Compares all ten fields pairwise; for the collection fields, entry order matters for the
    // paymentMethods list but not for the countryProductPrices map.
    return ObjectsCompat.equal(this.productId, billingProductDetail.productId) &&
        ObjectsCompat.equal(this.forumId, billingProductDetail.forumId) &&
        ObjectsCompat.equal(this.productName, billingProductDetail.productName) &&
        ObjectsCompat.equal(this.productType, billingProductDetail.productType) &&
        ObjectsCompat.equal(this.purchaseType, billingProductDetail.purchaseType) &&
        ObjectsCompat.equal(this.productPrice, billingProductDetail.productPrice) &&
        ObjectsCompat.equal(this.countryProductPrices, billingProductDetail.countryProductPrices) &&
        ObjectsCompat.equal(this.productCredit, billingProductDetail.productCredit) &&
        ObjectsCompat.equal(this.initialDuration, billingProductDetail.initialDuration) &&
        ObjectsCompat.equal(this.paymentMethods, billingProductDetail.paymentMethods);
  }

  /**
   * Hashes the same ten fields that equals compares, so equal objects share a hash code; changing
   * any field changes the hash, so an instance must not be mutated while it sits in a HashSet or
   * serves as a map key.
   */
  @Override
  public int hashCode() { return ObjectsCompat.hash(productId, forumId, productName, productType, purchaseType, productPrice, countryProductPrices, productCredit, initialDuration, paymentMethods); }

  @Override
  public String toString() {
    // Each field goes through toIndentedString so that a nested price object's multi-line text
    // stays indented under its label.
    return "class BillingProductDetail {\n" +
        "    productId: " + toIndentedString(productId) + "\n" +
        "    forumId: " + toIndentedString(forumId) + "\n" +
        "    productName: " + toIndentedString(productName) + "\n" +
        "    productType: " + toIndentedString(productType) + "\n" +
        "    purchaseType: " + toIndentedString(purchaseType) + "\n" +
        "    productPrice: " + toIndentedString(productPrice) + "\n" +
        "    countryProductPrices: " + toIndentedString(countryProductPrices) + "\n" +
        "    productCredit: " + toIndentedString(productCredit) + "\n" +
        "    initialDuration: " + toIndentedString(initialDuration) + "\n" +
        "    paymentMethods: " + toIndentedString(paymentMethods) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of failing on the toString call.
    if (o == null) {
      return "null";
    }
    // For example, a nested "class BillingProductPrice {\n    price: 5\n}" becomes "class
    // BillingProductPrice {\n        price: 5\n    }", one level deeper; the first line gets no
    // extra spaces because it follows the label.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Gson uses the nested Adapter for this enum wherever it appears, writing and reading the
   * constant's string value.
   */
  @JsonAdapter(ProductTypeEnum.Adapter.class)
  public enum ProductTypeEnum {

    CREDIT("CREDIT"),

    SUBSCRIPTION("SUBSCRIPTION");

    /**
     * Holds the JSON text for the constant, which here matches the constant name.
     */
    private String value;

    ProductTypeEnum(String value) {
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
     * Scans every constant for an exact, case-sensitive match; unknown text such as "credit" or
     * "GIFT" yields null rather than an exception.
     */
    public static ProductTypeEnum fromValue(String text) {
      for (ProductTypeEnum b : ProductTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ProductTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ProductTypeEnum enumeration) throws IOException {
        // Writes the constant's string value, so SUBSCRIPTION is written as "SUBSCRIPTION".
        jsonWriter.value(enumeration.getValue());
      }
      @Override
      public ProductTypeEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it through fromValue, so any value outside the
        // enum's set deserializes to a null productType.
        String value =  String.valueOf(jsonReader.nextString());
        return ProductTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * Follows the same pattern as ProductTypeEnum: the nested Adapter maps the JSON string to one of
   * three constants and back.
   */
  @JsonAdapter(PurchaseTypeEnum.Adapter.class)
  public enum PurchaseTypeEnum {

    CONSUMABLE("CONSUMABLE"),

    RENEWABLE_SUBSCRIPTION("RENEWABLE_SUBSCRIPTION"),

    NON_RENEWABLE_SUBSCRIPTION("NON_RENEWABLE_SUBSCRIPTION");

    private String value;

    PurchaseTypeEnum(String value) {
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
     * Performs an exact, case-sensitive lookup over the three constants; anything else, such as
     * "renewable_subscription", returns null.
     */
    public static PurchaseTypeEnum fromValue(String text) {
      for (PurchaseTypeEnum b : PurchaseTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<PurchaseTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final PurchaseTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }
      @Override
      public PurchaseTypeEnum read(final JsonReader jsonReader) throws IOException {
        // Any string that matches no constant reads as a null purchaseType instead of raising an
        // error.
        String value =  String.valueOf(jsonReader.nextString());
        return PurchaseTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }
}
