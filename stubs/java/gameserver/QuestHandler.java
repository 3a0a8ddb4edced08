// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import packet.Quest;
import packet.Static;

/**
 * The avatar's quests, pushed when it enters the game. An avatar has one quest at a time, of a type that
 * fits its level, running for DURATION. Goal events of other areas ("mine", "kill_avatar", ...) count
 * towards its goals; when every goal is reached the quest is completed and its reward (experience and
 * energy of the type) waits. Taking the reward starts the next quest; a quest whose time ran out is
 * followed by the next one on request; a running quest can be skipped for SKIP_PRICE crystals. A counted
 * "treasure_map" goal gives the avatar a treasure map (TreasureHandler.giveMap).
 */
public class QuestHandler implements GameServer.Area {
    public static final long DURATION = TimeUnit.HOURS.toMillis(12);
    public static final int SKIP_PRICE = 5;

    private final Random random = new Random();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.onAvatarEnter(session -> {
            if (session.avatar.quests.isEmpty()) {
                assign(session.avatar, 0);
            }
        });
        server.onAvatarEnter(session -> session.send(Cmd.QuestUpdate,
                Quest.QuestList.newBuilder().addAllQuests(session.avatar.quests).build()));
        server.on(Cmd.QuestTake, GameServer.Access.AVATAR, this::take);
        server.on(Cmd.QuestTakeReward, GameServer.Access.AVATAR, this::takeReward);
        server.on(Cmd.QuestSkip, GameServer.Access.AVATAR, this::skip);
        GoalEvents.listen(server, this::progress);
    }

    private static Quest.QuestList list(Quest.AvatarQuestDto quest) {
        return Quest.QuestList.newBuilder().addQuests(quest).build();
    }

    private Static.StaticQuestType questType(long id) {
        for (Static.StaticQuestType type : server.data.content.getQuestTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    private Static.StaticFaction opposite(long factionId) {
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            if (faction.getId() != factionId) return faction;
        }
        return null;
    }

    /**
     * Gives the avatar a new quest of a type fitting its level, another type than excludedTypeId when
     * there is one. The new quest replaces the old; null (and no change) when no type fits.
     */
    private Quest.AvatarQuestDto assign(Avatar avatar, long excludedTypeId) {
        List<Static.StaticQuestType> fitting = new ArrayList<>();
        List<Static.StaticQuestType> others = new ArrayList<>();
        for (Static.StaticQuestType type : server.data.content.getQuestTypesList()) {
            if (avatar.level >= type.getMinLevel() && (type.getMaxLevel() == 0 || avatar.level <= type.getMaxLevel())) {
                fitting.add(type);
                if (type.getId() != excludedTypeId) others.add(type);
            }
        }
        List<Static.StaticQuestType> choice = others.isEmpty() ? fitting : others;
        if (choice.isEmpty()) {
            return null;
        }
        Static.StaticQuestType type = choice.get(random.nextInt(choice.size()));
        long now = System.currentTimeMillis();
        Quest.AvatarQuestDto.Builder quest = Quest.AvatarQuestDto.newBuilder()
                .setId(server.state.nextId())
                .setQuestTypeId(type.getId())
                .setAvatarId(avatar.id)
                .setStartTime(now)
                .setEndTime(now + DURATION)
                .setCompleted(false)
                .setReward(false);
        for (Static.StaticQuestGoalType goalType : server.data.content.getQuestGoalTypesList()) {
            if (goalType.getQuestTypeId() != type.getId()) continue;
            Quest.AvatarQuestGoalDto.Builder goal = Quest.AvatarQuestGoalDto.newBuilder()
                    .setId(server.state.nextId())
                    .setQuestId(quest.getId())
                    .setGoalTypeId(goalType.getId())
                    .setCount(0);
            Static.StaticFaction enemy = opposite(avatar.fractionId);
            if (goalType.getCode().equals("kill_avatar") && enemy != null) {
                goal.setName(enemy.getName());
            }
            quest.addGoals(goal);
        }
        avatar.quests.clear();
        avatar.quests.add(quest.build());
        return avatar.quests.get(0);
    }

    /** The avatar's quest with that id, or null after sending the error. */
    private Quest.AvatarQuestDto current(Session session, long questId) {
        List<Quest.AvatarQuestDto> quests = session.avatar.quests;
        if (quests.isEmpty() || quests.get(0).getId() != questId) {
            session.error(Errors.QUEST_FAIL, "No such quest");
            return null;
        }
        return quests.get(0);
    }

    /** Counts a goal event towards the running quest; the avatar sees the changed goals. */
    private void progress(Session session, String goalCode, int amount) {
        Avatar avatar = session.avatar;
        if (avatar == null || avatar.quests.isEmpty()) {
            return;
        }
        Quest.AvatarQuestDto quest = avatar.quests.get(0);
        if (quest.getCompleted() || System.currentTimeMillis() >= quest.getEndTime()) {
            return;
        }
        Quest.AvatarQuestDto.Builder changed = quest.toBuilder();
        boolean counted = false;
        boolean all = true;
        for (Quest.AvatarQuestGoalDto.Builder goal : changed.getGoalsBuilderList()) {
            Static.StaticQuestGoalType type = Lookups.questGoalType(server.data, goal.getGoalTypeId());
            int need = type == null ? 0 : type.getAmount();
            if (type != null && type.getCode().equals(goalCode) && goal.getCount() < need) {
                goal.setCount(Math.min(need, goal.getCount() + amount));
                counted = true;
            }
            all &= goal.getCount() >= need;
        }
        if (!counted) {
            return;
        }
        if (goalCode.equals("treasure_map")) {
            TreasureHandler.giveMap(server, avatar);
        }
        if (all) {
            changed.setCompleted(true).setReward(true);
        }
        avatar.quests.set(0, changed.build());
        session.send(Cmd.QuestUpdate, list(avatar.quests.get(0)));
    }

    private void takeReward(Session session, ByteString data) throws IOException {
        Quest.AvatarQuestDto quest = current(session, Quest.QuestTakeReward.parseFrom(data).getQuestId());
        if (quest == null) {
            return;
        }
        if (!quest.getCompleted() || !quest.getReward()) {
            session.error(Errors.QUEST_FAIL, "The quest has no reward to take");
            return;
        }
        Static.StaticQuestType type = questType(quest.getQuestTypeId());
        Quest.AvatarQuestDto next = assign(session.avatar, quest.getQuestTypeId());
        if (next == null) {
            session.avatar.quests.set(0, quest.toBuilder().setReward(false).build());
            next = session.avatar.quests.get(0);
        }
        session.send(Cmd.QuestUpdate, list(next));
        if (type != null) {
            session.avatar.energy += type.getRewardEnergy();
            ProfileHandler.addExperience(server, session, type.getRewardExp());
        }
    }

    /** The next quest, once the time of the current one is over and its reward (if any) is taken. */
    private void take(Session session, ByteString data) throws IOException {
        Quest.AvatarQuestDto quest = current(session, Quest.QuestTake.parseFrom(data).getQuestId());
        if (quest == null) {
            return;
        }
        if (System.currentTimeMillis() < quest.getEndTime() || quest.getReward()) {
            session.error(Errors.QUEST_FAIL, "The quest is not over");
            return;
        }
        Quest.AvatarQuestDto next = assign(session.avatar, quest.getQuestTypeId());
        if (next == null) {
            session.error(Errors.QUEST_FAIL, "No quest for your level");
            return;
        }
        session.send(Cmd.QuestUpdate, list(next));
    }

    private void skip(Session session, ByteString data) throws IOException {
        Quest.AvatarQuestDto quest = current(session, Quest.SkipQuest.parseFrom(data).getQuestId());
        if (quest == null) {
            return;
        }
        if (quest.getReward()) {
            session.error(Errors.QUEST_FAIL, "Take the reward first");
        } else if (session.account.crystals < SKIP_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            Quest.AvatarQuestDto next = assign(session.avatar, quest.getQuestTypeId());
            if (next == null) {
                session.error(Errors.QUEST_FAIL, "No quest for your level");
                return;
            }
            session.account.crystals -= SKIP_PRICE;
            session.send(Cmd.PlayerUpdate, session.account.toDto());
            session.send(Cmd.QuestUpdate, list(next));
        }
    }
}
