/*
 * A Serializable value object for checkout data, which lets it travel in an Intent or a Bundle. It
 * holds the chosen address, delivery and shipping choices, card type, coupon, money amounts and
 * cart contents, plus a status, message and order id. It has no logic; each accessor reads or
 * writes one field directly.
 */
package com.bririnex.fashionsta.StripePayment.Model;

import java.io.Serializable;
import java.util.List;

public class PaymentModel implements Serializable {
    /**
     * The grand total and quote id are kept as strings while the amounts below are doubles, so
     * callers convert between them as needed.
     */
    private String delivery_method,card_type,coupon,strAddress_Id,strGrandtotal,strQouteId,strShipType;
    private double total_charge,delivery_fees,misc_fees,cart_value;
    /**
     * Unset ints default to 0, so a status of 0 looks the same as a status that was never set.
     */
    private int cart_size,status;
    private String message,order_id;
    private List<String> cart_items;

    public String getGrandTotal() {
        return strGrandtotal;
    }
    public void setGrandTotal(String strGrandtotal) {
        this.strGrandtotal = strGrandtotal;
    }
    public String getQouteId() {
        return strQouteId;
    }
    /**
     * Setter names do not always mirror their getters (setQouteID, setAddressID,
     * setDeliveryMehod), so call them as spelled.
     */
    public void setQouteID(String strQouteId) {
        this.strQouteId = strQouteId;
    }

    public String getAddressId() {
           return strAddress_Id;
       }
       public void setAddressID(String strAddress_Id) {
           this.strAddress_Id = strAddress_Id;
       }

    public String getDeliveryMethod() {
        return delivery_method;
    }
    public void setDeliveryMehod(String delivery_method) {
        this.delivery_method = delivery_method;
    }

    public String getCardType() {
        return card_type;
    }
    public void setCardType(String card_type) {
        this.card_type = card_type;
    }

    public String getShipType() {
        return strShipType;
    }
    public void setShipType(String strShipType) {
        this.strShipType = strShipType;
    }

    public String getCoupon() {
        return coupon;
    }
    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public double getTotalCharge() {
        return total_charge;
    }
    public void setTotalCharge(double total_charge) {
        this.total_charge = total_charge;
    }

    public double getDeliveryFees() {
        return delivery_fees;
    }
    public void setDeliveryFees(double delivery_fees) {
        this.delivery_fees = delivery_fees;
    }

    public double getMiscFee() {
        return misc_fees;
    }
    public void setMiscFee(double misc_fees) {
        this.misc_fees = misc_fees;
    }

    public double getCartValue() {
        return cart_value;
    }
    public void setCartValue(double cart_value) {
        this.cart_value = cart_value;
    }

    public int getCartSize() {
        return cart_size;
    }
    public void setCartSize(int cart_size) {
        this.cart_size = cart_size;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrder_id() {
        return order_id;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Stores and returns the caller's list itself, so edits through either reference are shared;
     * it is null until set.
     */
    public List<String> getList() {
        return cart_items;
    }
    public void setList(List<String> cart_items) {
        this.cart_items = cart_items;
    }
}
