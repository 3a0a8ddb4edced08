/*
 * Singleton client model: it receives Transport.Packet objects as an Observer, moves their
 * handling onto the libGDX application thread, parses each payload by its command code and passes
 * the result to the player, zone or battle sub-model. Once that state has been updated, the same
 * packet is re-dispatched to message listeners under the command's code. Every packet also resets
 * the server-time estimate, which getServerTime extends using the local clock. Server error
 * packets are logged and, unless their code is suppressed, shown in a warning window.
 */
package com.garririx.domain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garririx.domain.avatar.ZoneData;
import com.garririx.domain.battle.BattleData;
import com.garririx.domain.player.PlayerData;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageDispatcher;
import com.garririx.net.Cmd;
import com.garririx.net.ErrorMessage;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import packet.Artefact;
import packet.Avatars;
import packet.Base;
import packet.Battle;
import packet.Building;
import packet.Chat;
import packet.Clan;
import packet.Fraction;
import packet.Gifts;
import packet.Guild;
import packet.Items;
import packet.Message;
import packet.Player;
import packet.Quest;
import packet.Shield;
import packet.Static;
import packet.TimeWarp;
import packet.Transport;
import packet.Treasure;
import packet.Tutorial;
import packet.Unit;
import packet.Zone;

public class Model extends MessageDispatcher implements Observer {

    /**
     * Created during class initialisation, while this field is still null, so the constructor's
     * guard lets only this first instance through.
     */
    private final static Model INSTANCE = new Model();

    private final String TAG = Model.class.getSimpleName();

    /**
     * Public and never assigned in this class, so it stays null until outside code sets it.
     */
    public I18NBundle lang;
    /**
     * Null until the first StaticContent packet arrives; each later packet of that kind replaces
     * the whole object.
     */
    public Static.StaticContent content;

    private final WindowManager windowManager;

    /**
     * These three sub-models are final and receive every routed packet; callers read them directly
     * instead of through getters.
     */
    public final PlayerData player;
    public final ZoneData zone;
    public final BattleData battle;

    /**
     * Server time from the most recent packet, paired with the local time it arrived;
     * getServerTime uses both together.
     */
    private long serverTime;
    private long lastTimeUpdate;

    public Model() {
        windowManager = WindowManager.getInstance();

        player = new PlayerData();
        zone = new ZoneData();
        battle = new BattleData();

        serverTime = 0;
        lastTimeUpdate = 0;

        // INSTANCE is non-null once class initialisation has finished, so any later use of the
        // public constructor throws Error, after the sub-models have already been built.
        if (INSTANCE != null) {
            throw new Error("");
        }
    }

    public static Model getInstance() {
        return INSTANCE;
    }

    /**
     * Always runs on the application thread, posted there by update, so sub-model and UI changes
     * never race each other.
     */
    private void handleCommand(Transport.Packet packet) {
        // The clock is updated before parsing, so even a packet whose payload fails to parse still
        // refreshes the server-time estimate.
        lastTimeUpdate = TimeUtils.millis();
        serverTime = packet.getTime();

        Cmd cmd = Cmd.Enums.byInt(packet.getCmd());
        try {
            // Commands not listed here fall through without changing any state, but they are still
            // dispatched to listeners below.
            switch (cmd) {
                // These four commands all carry a full PlayerDto and go through the same onLogin
                // path.
                case LoginResp:
                case PlayerUpdate:
                case AvatarSlotPurchased:
                case SignupResp:
                    player.onLogin(Player.PlayerDto.parseFrom(packet.getData()));
                    break;
                case AvatarList:
                    player.onAvatarList(Avatars.AvatarList.parseFrom(packet.getData()));
                    break;
                case AvatarDto:
                    player.onCreateAvatar(Avatars.AvatarSlotDto.parseFrom(packet.getData()));
                    break;
                // Stored here rather than in a sub-model, which makes it reachable as
                // Model.getInstance().content.
                case StaticContent:
                    content = Static.StaticContent.parseFrom(packet.getData());
                    break;
                case AvatarSelected:
                    player.onAvatarSelected(Avatars.AvatarDto.parseFrom(packet.getData()));
                    break;
                case AvatarUpdate:
                    player.onAvatarUpdate(Avatars.AvatarDto.parseFrom(packet.getData()));
                    break;
                case UnitTechUpdate:
                    player.onTechUpdate(Unit.UnitTechList.parseFrom(packet.getData()));
                    break;
                case UnitTechPurchased:
                    player.onTechPurchased(Unit.UnitTechDto.parseFrom(packet.getData()));
                    break;
                case AvatarTaskList:
                    player.onAvatarTaskList(Guild.AvatarTaskList.parseFrom(packet.getData()));
                    break;
                case UnitUpgradeList:
                    player.onUnitUpgradeList(Unit.UnitUpgradeList.parseFrom(packet.getData()));
                    break;
                case UpdateUnits:
                    player.onUnitsUpdate(Unit.UnitList.parseFrom(packet.getData()));
                    break;
                case TreasureInfo:
                    player.onTreasure(Treasure.TreasureDto.parseFrom(packet.getData()));
                    break;
                case AvatarLevelUp:
                    player.onLevelUp(Avatars.LevelUp.parseFrom(packet.getData()));
                    break;
                case ArtefactUpdate:
                    player.onArtefactsUpdate(Artefact.ArtefactList.parseFrom(packet.getData()));
                    break;
                case ArtefactPurchased:
                    player.onArtefactPurchased(Artefact.ArtefactDto.parseFrom(packet.getData()));
                    break;
                case TreasureStatus:
                    player.onTreasureStatus(Treasure.TreasureStatusDto.parseFrom(packet.getData()));
                    break;
                // Some commands carry no payload that is read; only the notification itself
                // matters to the sub-model.
                case TreasureReward:
                    player.onTreasureReward();
                    break;
                case GiftList:
                    player.onGiftList(Gifts.GiftList.parseFrom(packet.getData()));
                    break;
                case ListActivatedGifts:
                    player.onListActivatedGifts(Gifts.GiftList.parseFrom(packet.getData()));
                    break;
                case WorldStatus:
                    player.onWorldStatus(Fraction.WorldStatus.parseFrom(packet.getData()));
                    break;
                case OccupationStatus:
                    player.onOccupationStatus(Fraction.OccupationStatusDto.parseFrom(packet.getData()));
                    break;
                case AvatarTutorialData:
                    player.onAvatarTutorial(Tutorial.AvatarTutorials.parseFrom(packet.getData()));
                    break;
                case FractionReward:
                    player.onFractionReward(Fraction.FractionRewardDto.parseFrom(packet.getData()));
                    break;
                case SessionClosed:
                    player.onSessionClosed();
                    break;
                case TimeWarpList:
                    player.onTimeWarpList(TimeWarp.TimeWarpList.parseFrom(packet.getData()));
                    break;
                case AvatarMessage:
                    player.onMessage(Message.MessageDto.parseFrom(packet.getData()));
                    break;
                case MessageList:
                    player.onMessageList(Message.MessageList.parseFrom(packet.getData()));
                    break;
                case QuestUpdate:
                    player.onQuestUpdate(Quest.QuestList.parseFrom(packet.getData()));
                    break;
                case BattleChronicles:
                    player.onBattleChronicles(Battle.BattleChronicles.parseFrom(packet.getData()));
                    break;
                // Both the shield state push and a purchase confirmation carry a ShieldDto and are
                // handled alike.
                case Shield:
                case ShieldPurchased:
                    player.onShieldData(Shield.ShieldDto.parseFrom(packet.getData()));
                    break;
                // onItem has an overload for a single purchased item and another for the full item
                // list.
                case ItemPurchased:
                    player.onItem(Items.ItemDto.parseFrom(packet.getData()));
                    break;
                case ItemList:
                    player.onItem(Items.ItemList.parseFrom(packet.getData()));
                    break;
                case ChatJoined:
                    player.onJoinedChat(Chat.ChatJoined.parseFrom(packet.getData()));
                    break;
                case ChatMessage:
                    player.onChatMessage(Chat.ChatMessageDto.parseFrom(packet.getData()));
                    break;
                case ChatLeft:
                    player.onLeftChat();
                    break;
                case AvatarSkinList:
                    player.onSkinList(Avatars.SkinList.parseFrom(packet.getData()));
                    break;
                case ClanEventInvite:
                    player.onClanInvitation(Clan.ClanInvitationDto.parseFrom(packet.getData()));
                    break;
                case ClanEventApplication:
                    player.onClanApplication(Clan.ClanApplicationDto.parseFrom(packet.getData()));
                    break;
                // Joining a zone depends on player.selectedAvatar, which is set by an earlier
                // AvatarSelected packet.
                case ZoneData:
                    zone.joinZone(player.selectedAvatar, Zone.ZoneDto.parseFrom(packet.getData()));
                    break;
                case ZoneEventBattle:
                    zone.zoneEventBattle(Zone.BattleMarkDto.parseFrom(packet.getData()));
                    break;
                case ZoneEventBattleRemove:
                    zone.zoneRemoveBattle(Zone.ZoneEventBattleRemove.parseFrom(packet.getData()));
                    break;
                case BuildingUpdate:
                    zone.buildingUpdate(Building.BuildingDto.parseFrom(packet.getData()));
                    break;
                case BuildingStatus:
                    player.onBuildingStatus(Building.BuildingStatus.parseFrom(packet.getData()));
                    break;
                case BuildingInfoUpdate:
                    player.onBuildingInfo(Building.BuildingInfoList.parseFrom(packet.getData()));
                    break;
                case PlanetStatus:
                    player.onFractionPlanetStatus(Fraction.PlanetStatus.parseFrom(packet.getData()));
                    break;
                case BattleData:
                    battle.onBattle(Battle.BattleDto.parseFrom(packet.getData()));
                    break;
                case BattleEventReady:
                    battle.battleReady(Battle.BattleEventReady.parseFrom(packet.getData()));
                    break;
                case BattleEventRound:
                    battle.battleRound(Battle.BattleRoundDto.parseFrom(packet.getData()));
                    break;
                case BattleEventResult:
                    battle.battleEnd(Battle.BattleResultDto.parseFrom(packet.getData()));
                    break;
                // Parsed server errors go through handleError and are then dispatched like any
                // other command.
                case Error:
                    handleError(Base.ErrorMsg.parseFrom(packet.getData()));
                    break;
            }

            // Listeners are notified only after the sub-model has been updated, so they read fresh
            // state; a parse failure skips this call entirely.
            dispatchMessage(cmd.getCode(), this, packet);
        } catch (InvalidProtocolBufferException e) {
            // A malformed payload is only printed, so neither the model nor any listener sees that
            // packet.
            e.printStackTrace();
        }
    }

    /**
     * Every error is logged, even those that are never shown to the user.
     */
    private void handleError(Base.ErrorMsg error) {
        // Codes in NON_DISPLAYED are logged but skip the window.
        if (!ErrorMessage.NON_DISPLAYED.contains(error.getCode())) {
            // The window is opened only after the default skin has loaded, so errors that arrive
            // before assets are ready are logged only.
            if (Assets.getInstance().getDefaultSkin() != null) {
                // The title and button labels are fixed strings; only the description comes from
                // the server.
                WarningWindow ww = new WarningWindow(WarningWindow.Type.ERROR, "Ошибка", error.getDescription(), "Закрыть");
                windowManager.open(ww, true);
            }
        }
        Gdx.app.error(TAG, error.getDescription());
    }

    /**
     * Adds the local milliseconds elapsed since the last packet to that packet's time: a packet at
     * 1,000,000 followed by 250 ms gives 1,000,250. Before any packet both values are 0, so this
     * returns the local clock.
     */
    public long getServerTime() {
        long delta = TimeUtils.timeSinceMillis(lastTimeUpdate);
        return serverTime + delta;
    }

    /**
     * Uses server time, not the device date, but reads it in the default time zone from
     * Calendar.getInstance.
     */
    public boolean isItAprilFoolsDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getServerTime());

        // Calendar.MONTH counts from zero, so 3 is April; this matches April 1 only.
        return cal.get(Calendar.MONTH) == 3 && cal.get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Observer callback that may run on any thread; other argument types are ignored.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (arg instanceof Transport.Packet) {
            // Posting to the application thread serialises packet handling and keeps the order in
            // which packets arrived.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    handleCommand((Transport.Packet) arg);
                }
            });
        }
    }

}
