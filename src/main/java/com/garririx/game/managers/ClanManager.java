/*
 * Opens the clan application and invitation windows for the selected avatar, showing each entry at
 * most once for the life of the manager. Applications are matched by name and invitations by tag
 * against two sets. Entries already seen are dropped from the avatar's list, and new ones are
 * recorded. Nothing happens while the avatar is in the tutorial, and each pending list is cleared
 * once its window opens.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.utils.ObjectSet;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.clan.ClanApplicationsWindow;
import com.garririx.game.windows.clan.ClanInvitationsWindow;

import packet.Clan;

public class ClanManager {

    private final WindowManager windowManager = WindowManager.getInstance();
    private final Model model = Model.getInstance();

    private final ObjectSet<String> invitations = new ObjectSet<>();
    private final ObjectSet<String> applications = new ObjectSet<>();


    public void eventApplicationsClan() {
        AvatarData avatarData = model.player.selectedAvatar;
        if (avatarData.applicationsClan.notEmpty() && !avatarData.inTutorial()) {
            for (int i = 0; i < avatarData.applicationsClan.size; i++) {
                Clan.ClanApplicationDto application = avatarData.applicationsClan.get(i);
                if (applications.contains(application.getName())) {
                    // removeIndex shifts later entries down, so i steps back to read the entry
                    // that moved into this slot. For names A, B, A the third is dropped and A, B
                    // remain.
                    avatarData.applicationsClan.removeIndex(i--);
                } else {
                    applications.add(application.getName());
                }
            }

            if (avatarData.applicationsClan.notEmpty()) {
                windowManager.open(new ClanApplicationsWindow(avatarData.applicationsClan), true);
                avatarData.applicationsClan.clear();
            }
        }
    }


    public void eventInvitationsClan() {
        AvatarData avatarData = model.player.selectedAvatar;
        if (avatarData.invitationsClan.notEmpty() && !avatarData.inTutorial()) {
            for (int i = 0; i < avatarData.invitationsClan.size; i++) {
                Clan.ClanInvitationDto invitation = avatarData.invitationsClan.get(i);
                if (invitations.contains(invitation.getTag())) {
                    // Uses the same step-back as for applications, keyed here by clan tag instead
                    // of by name.
                    avatarData.invitationsClan.removeIndex(i--);
                } else {
                    invitations.add(invitation.getTag());
                }
            }

            // The window opens only when something new is left, and the list is then emptied so
            // the next call starts with no pending invitations.
            if (avatarData.invitationsClan.notEmpty()) {
                windowManager.open(new ClanInvitationsWindow(avatarData.invitationsClan), true);
                avatarData.invitationsClan.clear();
            }
        }
    }
}
