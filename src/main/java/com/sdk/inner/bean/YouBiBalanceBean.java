/*
 * Holds coin and point counts as ints; only coin can be read back, and point has a setter only.
 */
package com.sdk.inner.bean;

/**
 * The user's coin and point balance.
 */
public class YouBiBalanceBean {

    private int coin;
    private int point;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
