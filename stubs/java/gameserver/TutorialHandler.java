// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import packet.Static;
import packet.Tutorial;

/**
 * Tutorial progress the server keeps (the client walks the steps itself and restarts a tutorial on the next
 * entry at the step kept here). A step is kept when it is reached with SaveTutorialStep or by an area that
 * sees it happen (reach: the barrack for "buy_army", the battle for "start_round"). Only steps flagged
 * "save" or "finish" are kept; the finish step, and the last save step (the steps after it need nothing
 * from the server, so the client ends the tutorial on its own), complete the tutorial and give its reward.
 * The client is not sent AvatarTutorialData again: it would start a second tutorial on the map.
 */
public class TutorialHandler implements GameServer.Area {
    public static final int FLAG_SAVE_STEP = 1;
    public static final int FLAG_FINISH_STEP = 2;
    /** Reward for a completed tutorial. */
    public static final int REWARD_ENERGY = 20;
    public static final int REWARD_EXPERIENCE = 50;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.SaveTutorialStep, GameServer.Access.AVATAR, this::saveStep);
    }

    private static List<Static.StaticTutorialStep> steps(StaticData data, long tutorialId) {
        List<Static.StaticTutorialStep> steps = new ArrayList<>();
        for (Static.StaticTutorialStep step : data.content.getTutorialStepsList()) {
            if (step.getTutorialId() == tutorialId) steps.add(step);
        }
        return steps;
    }

    private static int indexOf(List<Static.StaticTutorialStep> steps, long stepId) {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getId() == stepId) return i;
        }
        return -1;
    }

    /**
     * Keeps the step of the tutorial for the session's avatar. Returns null when kept (or not a step to
     * keep), else why not: unknown tutorial or step, completed tutorial, a step before the kept one.
     */
    private static String keep(GameServer server, Session session, long tutorialId, long stepId) {
        Avatar avatar = session.avatar;
        int record = -1;
        for (int i = 0; i < avatar.tutorials.size(); i++) {
            if (avatar.tutorials.get(i).getTutorialId() == tutorialId) record = i;
        }
        if (record < 0) {
            return "The avatar has no such tutorial";
        }
        Tutorial.AvatarTutorialDto tutorial = avatar.tutorials.get(record);
        List<Static.StaticTutorialStep> steps = steps(server.data, tutorialId);
        int index = indexOf(steps, stepId);
        if (index < 0) {
            return "No such step in the tutorial";
        }
        if (tutorial.getCompleted()) {
            return "The tutorial is completed";
        }
        if (index < indexOf(steps, tutorial.getTutorialStepId())) {
            return "A later step is already kept";
        }
        Static.StaticTutorialStep step = steps.get(index);
        boolean lastSave = (step.getFlags() & FLAG_SAVE_STEP) != 0;
        for (Static.StaticTutorialStep later : steps.subList(index + 1, steps.size())) {
            lastSave &= (later.getFlags() & FLAG_SAVE_STEP) == 0;
        }
        boolean finish = (step.getFlags() & FLAG_FINISH_STEP) != 0 || lastSave;
        if ((step.getFlags() & (FLAG_SAVE_STEP | FLAG_FINISH_STEP)) == 0) {
            return null;
        }
        avatar.tutorials.set(record, tutorial.toBuilder().setTutorialStepId(step.getId()).setCompleted(finish).build());
        if (finish) {
            avatar.energy += REWARD_ENERGY;
            ProfileHandler.addExperience(server, session, REWARD_EXPERIENCE);
        }
        return null;
    }

    /**
     * An area saw the avatar do the step (by tutorial code and step name) of its running tutorial; the step
     * is kept as with SaveTutorialStep. Steps of other or completed tutorials are ignored.
     */
    public static void reach(GameServer server, Session session, String tutorialCode, String stepName) {
        for (Static.StaticTutorial tutorial : server.data.content.getTutorialsList()) {
            if (!tutorial.getCode().equals(tutorialCode)) continue;
            for (Static.StaticTutorialStep step : steps(server.data, tutorial.getId())) {
                if (step.getName().equals(stepName)) {
                    keep(server, session, tutorial.getId(), step.getId());
                    return;
                }
            }
        }
    }

    /** The avatar's record of the tutorial with that code, or null when it has none. */
    public static Tutorial.AvatarTutorialDto record(GameServer server, Avatar avatar, String tutorialCode) {
        for (Tutorial.AvatarTutorialDto tutorial : avatar.tutorials) {
            Static.StaticTutorial type = Lookups.tutorial(server.data, tutorial.getTutorialId());
            if (type != null && type.getCode().equals(tutorialCode)) return tutorial;
        }
        return null;
    }

    /** The code of the tutorial the client runs: the avatar's record of lowest id not completed; null if none. */
    public static String current(GameServer server, Avatar avatar) {
        Tutorial.AvatarTutorialDto first = null;
        for (Tutorial.AvatarTutorialDto tutorial : avatar.tutorials) {
            if (!tutorial.getCompleted() && (first == null || tutorial.getId() < first.getId())) first = tutorial;
        }
        Static.StaticTutorial type = first == null ? null : Lookups.tutorial(server.data, first.getTutorialId());
        return type == null ? null : type.getCode();
    }

    /** The request names the tutorial and the step reached (an AvatarTutorialDto); no answer but errors. */
    private void saveStep(Session session, ByteString data) throws IOException {
        Tutorial.AvatarTutorialDto request = Tutorial.AvatarTutorialDto.parseFrom(data);
        String problem = keep(server, session, request.getTutorialId(), request.getTutorialStepId());
        if (problem != null) {
            session.error(Errors.TUTORIAL_FAIL, problem);
        }
    }
}
