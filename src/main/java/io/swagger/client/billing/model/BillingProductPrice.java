/*
 * Holds a price amount and a currency code that Gson binds to the JSON keys price and
 * currencyCode, both left null when absent. Each field has a getter, a setter and a chaining
 * method that returns this, and equals, hashCode and toString cover both fields.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "the product price")
public class BillingProductPrice  {
  
  /**
   * BigDecimal keeps the decimal text exactly, so 9.99 stays 9.99; its equals treats scale as
   * significant, so 9.9 and 9.90 are unequal values.
   */
  @SerializedName("price")
  private BigDecimal price = null;

  @SerializedName("currencyCode")
  private String currencyCode = null;

  /**
   * the product price in USD
   * @return price
   **/
  @ApiModelProperty(value = "the product price in USD")
  public BigDecimal getPrice() {
    return price;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public BillingProductPrice price(BigDecimal price) {
    this.price = price;
    return this;
  }

  /**
   * the currency code. Currently only USD is used.
   * @return currencyCode
   **/
  @ApiModelProperty(value = "the currency code. Currently only USD is used.")
  public String getCurrencyCode() {
    return currencyCode;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public BillingProductPrice currencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
    return this;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because this uses getClass, a subclass instance never equals this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillingProductPrice billingProductPrice = (BillingProductPrice) o;
    return ObjectsCompat.equal(this.price, billingProductPrice.price) &&
        ObjectsCompat.equal(this.currencyCode, billingProductPrice.currencyCode);
  }

  @Override
  public int hashCode() {
    return ObjectsCompat.hash(price, currencyCode);
  }

  @Override
  public String toString() {
    return "class BillingProductPrice {\n" +
        "    price: " + toIndentedString(price) + "\n" +
        "    currencyCode: " + toIndentedString(currencyCode) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so nested output lines up under its label;
    // a null value prints as null.
    return o.toString().replace("\n", "\n    ");
  }

}
