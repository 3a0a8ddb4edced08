/*
 * Marks a battle between two avatars at a position, with its start time.
 */
package com.garririx.domain.avatar;

import java.util.Date;

public class BattleMarkData {
	public long id;
	public AvatarData avatar1;
	public AvatarData avatar2;
	public int position;
	public Date timeStart;
}
