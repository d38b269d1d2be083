/*
 * Describes one pay channel by its type, name, order and recommend values. compareTo looks only at
 * order, so a sort puts the smallest order first and treats channels with equal order as equal.
 */
package com.sdk.inner.bean;

/**
 * A pay channel offered for an order; sorts by its order value, smallest first.
 */
public class PayChannelBean implements Comparable<PayChannelBean> {

    private String type;
    private String name;
    private int order;
    private int recommend;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    @Override
    public int compareTo(PayChannelBean other) {
        // Integer.compare cannot overflow the way subtraction can: order Integer.MIN_VALUE minus 1
        // would wrap to a positive number.
        return Integer.compare(order, other.order);
    }
}
