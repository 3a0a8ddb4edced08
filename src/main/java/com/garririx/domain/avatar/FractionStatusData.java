/*
 * A faction id with its invader count, which starts at zero.
 */
package com.garririx.domain.avatar;

public class FractionStatusData {
    public long fractionId;
    public Integer numInvaders = 0;
}
