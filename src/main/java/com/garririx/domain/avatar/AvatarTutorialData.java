/*
 * One tutorial step record of an avatar; records order by id, ascending.
 */
package com.garririx.domain.avatar;

public class AvatarTutorialData implements Comparable<AvatarTutorialData>{
	public long id;
	public long tutorialId;
	public long avatarId;
	public long tutorialStepId;
	public boolean completed;

	@Override
	public int compareTo(AvatarTutorialData o) {
		return Long.compare(id, o.id);
	}
	
}
