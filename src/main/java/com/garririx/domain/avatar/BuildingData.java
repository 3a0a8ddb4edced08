/*
 * Building slot that may hold an avatar; hasAvatar tests for one.
 */
package com.garririx.domain.avatar;

public class BuildingData {
	public long id;
	public AvatarData avatar;
	
	public boolean hasAvatar(){
		return avatar != null;
	}
}
