// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.time.LocalDate;
import java.util.Map;

import packet.Guild;
import packet.Static;

/**
 * Guild tasks: each avatar has a score per task type (all time and this month), raised by the goal events
 * of other areas (a finished mine dig counts for "mine", an own gate captured for "defense", an enemy gate
 * for "invade", a battle won on a gate planet for "devastation"). The score decides the rank in the guild
 * of that task. The task list of the own guild shows the mines (mine guild) or gates (defense, invade,
 * devastation guilds) with their holders.
 */
public class GuildTaskHandler implements GameServer.Area {
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.GetGuildTaskList, GameServer.Access.AVATAR, this::taskList);
        server.onAvatarEnter(session -> session.send(Cmd.AvatarTaskList, avatarTasks(session.avatar)));
        GoalEvents.listen(server, (session, goalCode, amount) -> {
            switch (goalCode) {
                case "mine":
                    addScore(server, session.avatar, "mine", amount);
                    break;
                case "defence":
                    addScore(server, session.avatar, "defense", amount);
                    break;
                case "invide":
                    addScore(server, session.avatar, "invade", amount);
                    break;
                case "devastation":
                    addScore(server, session.avatar, "devastation", amount);
                    break;
                default:
                    break;
            }
        });
    }

    /** The current month as year * 12 + month, the key of the monthly scores. */
    public static int currentMonth() {
        LocalDate today = LocalDate.now();
        return today.getYear() * 12 + today.getMonthValue() - 1;
    }

    /** The avatar's score of the task type this month. */
    public static int monthScore(Avatar avatar, long taskTypeId) {
        return avatar.taskMonth == currentMonth() ? avatar.monthTaskScores.getOrDefault(taskTypeId, 0) : 0;
    }

    public static Static.StaticTaskType taskType(StaticData data, String code) {
        for (Static.StaticTaskType type : data.content.getTaskTypesList()) {
            if (type.getCode().equals(code)) return type;
        }
        return null;
    }

    /** The guild the avatar belongs to, or null. */
    public static Static.StaticGuild guild(StaticData data, Avatar avatar) {
        for (Static.StaticGuild guild : data.content.getGuildsList()) {
            if (guild.getId() == avatar.guildId) return guild;
        }
        return null;
    }

    /** The highest rank of the guild the score reaches, or null. */
    public static Static.StaticGuildRank rankFor(StaticData data, long guildId, int score) {
        Static.StaticGuildRank best = null;
        for (Static.StaticGuildRank rank : data.content.getGuildRanksList()) {
            if (rank.getGuildId() == guildId && rank.getRequiredNumScoreTask() <= score
                    && (best == null || rank.getRank() > best.getRank())) {
                best = rank;
            }
        }
        return best;
    }

    /**
     * Adds to the avatar's score of the task (by code) over all time and this month; in the guild of that
     * task the avatar rises to the rank the score reaches. An avatar in the game gets AvatarTaskList and,
     * on a new rank, AvatarUpdate.
     */
    public static void addScore(GameServer server, Avatar avatar, String taskCode, int amount) {
        Static.StaticTaskType type = taskType(server.data, taskCode);
        if (type == null || amount <= 0) {
            return;
        }
        int month = currentMonth();
        if (avatar.taskMonth != month) {
            avatar.monthTaskScores.clear();
            avatar.taskMonth = month;
        }
        int score = avatar.taskScores.merge(type.getId(), amount, Integer::sum);
        avatar.monthTaskScores.merge(type.getId(), amount, Integer::sum);
        boolean newRank = false;
        Static.StaticGuild guild = guild(server.data, avatar);
        if (guild != null && guild.getTaskTypeId() == type.getId()) {
            Static.StaticGuildRank rank = rankFor(server.data, guild.getId(), score);
            if (rank != null && rank.getId() != avatar.guildRankId) {
                avatar.guildRankId = rank.getId();
                newRank = true;
            }
        }
        Session session = server.online(avatar.id);
        if (session != null) {
            session.send(Cmd.AvatarTaskList, avatarTasks(avatar));
            if (newRank) {
                session.send(Cmd.AvatarUpdate, avatar.toDto());
            }
        }
    }

    public static Guild.AvatarTaskList avatarTasks(Avatar avatar) {
        Guild.AvatarTaskList.Builder list = Guild.AvatarTaskList.newBuilder();
        for (Map.Entry<Long, Integer> entry : avatar.taskScores.entrySet()) {
            list.addTasks(Guild.AvatarTaskDto.newBuilder().setTaskTypeId(entry.getKey()).setScore(entry.getValue()));
        }
        return list.build();
    }

    /** Buildings of the own guild's task with their holders; the hunting guild has no buildings. */
    private void taskList(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        Guild.GuildTaskList.Builder list = Guild.GuildTaskList.newBuilder();
        Static.StaticGuild guild = guild(server.data, avatar);
        Static.StaticTaskType type = guild == null ? null : Lookups.taskType(server.data, guild.getTaskTypeId());
        String buildingCode = type == null ? "" : type.getCode().equals("mine") ? "mine"
                : type.getCode().equals("hunting") ? "" : "gate";
        for (Static.StaticBuilding building : Lookups.buildingsByCode(server.data, buildingCode)) {
            boolean own = building.getFactionId() == avatar.fractionId;
            if (type.getCode().equals("defense") && !own || type.getCode().equals("invade") && own) {
                continue;
            }
            Guild.TaskBuildingInfoDto.Builder info = Guild.TaskBuildingInfoDto.newBuilder()
                    .setBuildingId(building.getId());
            Long holderId = server.state.buildingOccupants.get(building.getId());
            Avatar holder = holderId == null ? null : server.state.avatar(holderId);
            if (holder != null) {
                info.setFractionId(holder.fractionId).setLevel(holder.level).setName(holder.name);
            }
            list.addTasks(info);
        }
        session.send(Cmd.GuildTaskList, list.build());
    }
}
