// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import packet.Rating;
import packet.Static;

/**
 * The rating window: clans by rating, avatars by experience (the asking avatar's own place below the list
 * when it is not among them), factions by their avatars' wins, the latest invasions, guild task ratings of
 * this month and of all time per task type, the best avatars, and the number of players in the game.
 */
public class RatingHandler implements GameServer.Area {
    public static final int LIST_SIZE = 20;
    public static final int TASK_LIST_SIZE = 10;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.GetGameRating, GameServer.Access.AVATAR,
                (session, data) -> session.send(Cmd.GameRating, gameRating(session.avatar)));
    }

    private List<Avatar> sorted(ToIntFunction<Avatar> value) {
        List<Avatar> avatars = new ArrayList<>(server.state.avatars());
        avatars.sort(Comparator.comparingInt(value).reversed().thenComparingLong(a -> a.id));
        return avatars;
    }

    private List<Avatar> byExperience() {
        List<Avatar> avatars = new ArrayList<>(server.state.avatars());
        avatars.sort(Comparator.comparingLong((Avatar a) -> a.experience).reversed().thenComparingLong(a -> a.id));
        return avatars;
    }

    public Rating.GameRating gameRating(Avatar self) {
        Rating.GameRating.Builder rating = Rating.GameRating.newBuilder();
        List<ClanRecord> clans = ClanHandler.byRating(server.state);
        for (ClanRecord clan : clans.subList(0, Math.min(LIST_SIZE, clans.size()))) {
            rating.addClanRatingList(Rating.ClanRatingDto.newBuilder()
                    .setTag(clan.tag)
                    .setName(clan.name)
                    .setFractionId(clan.fractionId)
                    .setRating(ClanHandler.rating(server.state, clan)));
        }
        List<Avatar> byExperience = byExperience();
        for (int i = 0; i < byExperience.size(); i++) {
            Avatar avatar = byExperience.get(i);
            if (i < LIST_SIZE || avatar == self) {
                rating.addAvatarRatingList(Rating.AvatarRatingDto.newBuilder()
                        .setRank(i < LIST_SIZE ? 0 : i + 1)
                        .setRating(avatar.experience)
                        .setName(avatar.name)
                        .setLevel(avatar.level)
                        .setFractionId(avatar.fractionId));
            }
            if (i < LIST_SIZE) {
                rating.addAvatars(avatar.toDto());
            }
        }
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            int wins = 0;
            for (Avatar avatar : server.state.avatars()) {
                if (avatar.fractionId == faction.getId()) wins += avatar.wins;
            }
            rating.addFractionRatingList(Rating.FractionRatingDto.newBuilder()
                    .setFractionId(faction.getId()).setRating(wins));
        }
        List<Avatar> invaders = new ArrayList<>();
        for (Avatar avatar : server.state.avatars()) {
            if (avatar.lastInvasion > 0) invaders.add(avatar);
        }
        invaders.sort(Comparator.comparingLong((Avatar a) -> a.lastInvasion).reversed());
        for (Avatar avatar : invaders.subList(0, Math.min(LIST_SIZE, invaders.size()))) {
            rating.addAvatarInvasionList(Rating.AvatarInvasionDto.newBuilder()
                    .setName(avatar.name)
                    .setLevel(avatar.level)
                    .setFractionId(avatar.fractionId)
                    .setTime(avatar.lastInvasion));
        }
        for (Static.StaticTaskType type : server.data.content.getTaskTypesList()) {
            long typeId = type.getId();
            int n = 0;
            for (Avatar avatar : sorted(a -> GuildTaskHandler.monthScore(a, typeId))) {
                int score = GuildTaskHandler.monthScore(avatar, typeId);
                if (score <= 0 || n++ == TASK_LIST_SIZE) break;
                rating.addAvatarTaskRatingList(Rating.AvatarTaskRatingDto.newBuilder()
                        .setTaskTypeId(typeId)
                        .setRating(score)
                        .setName(avatar.name)
                        .setLevel(avatar.level)
                        .setFractionId(avatar.fractionId));
            }
            n = 0;
            for (Avatar avatar : sorted(a -> a.taskScores.getOrDefault(typeId, 0))) {
                int score = avatar.taskScores.getOrDefault(typeId, 0);
                if (score <= 0 || n++ == TASK_LIST_SIZE) break;
                rating.addGuildRatingList(Rating.GuildRatingDto.newBuilder()
                        .setTaskTypeId(typeId)
                        .setRating(score)
                        .setName(avatar.name)
                        .setLevel(avatar.level)
                        .setFractionId(avatar.fractionId));
            }
        }
        rating.setPlayersOnline(server.onlineSessions().size());
        return rating.build();
    }
}
