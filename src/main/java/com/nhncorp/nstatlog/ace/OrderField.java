/*
 * Holds one product line for an e-commerce log, built by chaining with-methods that each set one
 * field and return the same object.
 */
package com.nhncorp.nstatlog.ace;

/**
 * E-COMMERCE 로그의 상품 하나(주문 ID, 상품 ID, 상품 이름, 수량, 가격).
 */
public class OrderField {

    private String orderId;

    private String productId;

    private String productName;

    /**
     * 0 unless withCount is called, and no range check is made, so a negative quantity passes
     * through.
     */
    private int count;

    /**
     * A long, 0 unless set; this class fixes no unit for the price.
     */
    private long price;

    public OrderField withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderField withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public OrderField withProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public OrderField withCount(int count) {
        this.count = count;
        return this;
    }

    public OrderField withPrice(long price) {
        this.price = price;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }
}
