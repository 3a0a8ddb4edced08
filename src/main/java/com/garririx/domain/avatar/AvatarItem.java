/*
 * Plain record of an owned item: its type, count and effect end time.
 */
package com.garririx.domain.avatar;

public class AvatarItem {
    public long id;
    public long itemTypeId;
    public int count;
    public long effectEndTime;
}
