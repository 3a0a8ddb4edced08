/*
 * Answers whether a faction is occupied, based on the last received status list.
 */
package com.garririx.domain.avatar;

import java.util.List;

import packet.Fraction;

public class WorldStatusData {
    public List<Fraction.FractionStatusDto> fractionStatus;

    /**
     * The first matching entry wins; a null list or no match returns false.
     */
    public boolean fractionIsOccupied(long fractionId) {
        if (fractionStatus == null) return false;

        for(Fraction.FractionStatusDto dto: fractionStatus) {
            if(dto.getFractionId() == fractionId) {
                return dto.getIsOccupied();
            }
        }
        return false;
    }
}
