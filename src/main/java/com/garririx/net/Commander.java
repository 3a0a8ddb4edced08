/*
 * Turns game actions into outgoing requests: most public methods build one message from a packet
 * class, fill it from their arguments and hand it with a Cmd code to the shared Connection's send
 * method. Three methods, ChangeAvatarFraction, GetGiftList and Ping, pass null instead of a
 * message, so the command code alone makes up the request. Callers reach the one Commander through
 * getInstance(), and every sending method goes through the single connection field captured when
 * that instance was built. Only Ping checks isConnected() first; the other methods send without
 * checking. No method returns a value or keeps state between calls.
 */
package com.garririx.net;

import com.garririx.domain.Credentials;

import com.badlogic.gdx.pay.Transaction;

import packet.Arena;
import packet.Artefact;
import packet.Auth;
import packet.Avatars;
import packet.Battle;
import packet.Building;
import packet.Chat;
import packet.Clan;
import packet.Exchanger;
import packet.Fraction;
import packet.Gifts;
import packet.Guild;
import packet.Items;
import packet.Message;
import packet.Payment;
import packet.Planet;
import packet.Player;
import packet.Punishment;
import packet.Quest;
import packet.Rating;
import packet.Shield;
import packet.TimeWarp;
import packet.Treasure;
import packet.Unit;
import packet.Zone;

/**
 * Holds no state besides the static instance and the connection field, and has no synchronization
 * of its own. Concurrent callers therefore share one Connection, and any thread safety depends on
 * that object.
 */
public class Commander {

    /**
     * Created eagerly during class initialization, so the first use of Commander also runs the
     * field initializer below and calls Connection.getInstance() once.
     */
    private static final Commander instance = new Commander();

    /**
     * Read once, when the instance is constructed. If Connection.getInstance() later returned a
     * different object, this Commander would keep sending to the first one.
     */
    private Connection connection = Connection.getInstance();

    public static Commander getInstance() {
        return instance;
    }

    /**
     * Sets count and typeId with no range check, so a zero or negative count is passed to send
     * exactly as given.
     */
    public void ArtefactActionBuy(long typeId, int count) {
        Artefact.ArtefactActionBuy.Builder builder = Artefact.ArtefactActionBuy.newBuilder();
        builder.setCount(count);
        builder.setTypeId(typeId);
        connection.send(Cmd.ArtefactActionBuy, builder.build());
    }

    /**
     * The buy-slot message has no fields set, so the command code is the whole request.
     */
    public void ArtefactActionBuySlot() {
        Artefact.ArtefactActionBuySlot.Builder builder = Artefact.ArtefactActionBuySlot.newBuilder();
        connection.send(Cmd.ArtefactActionBuySlot, builder.build());
    }

    /**
     * Identifies one owned artefact by artefactId. A type id is used only when buying, in
     * ArtefactActionBuy.
     */
    public void ArtefactActionRemove(long artefactId) {
        Artefact.ArtefactActionRemove.Builder builder = Artefact.ArtefactActionRemove.newBuilder();
        builder.setArtefactId(artefactId);
        connection.send(Cmd.ArtefactActionRemove, builder.build());
    }

    /**
     * Attack and move both use Zone messages: attack targets another avatar by id, and move
     * carries an int position.
     */
    public void AvatarActionAttack(long avatarId) {
        Zone.AvatarActionAttack.Builder builder = Zone.AvatarActionAttack.newBuilder();
        builder.setAvatarId(avatarId);
        connection.send(Cmd.AvatarActionAttack, builder.build());
    }

    public void AvatarActionMove(int position) {
        Zone.AvatarActionMove.Builder builder = Zone.AvatarActionMove.newBuilder();
        builder.setPosition(position);
        connection.send(Cmd.AvatarActionMove, builder.build());
    }

    /**
     * Pairs the Avatars.AvatarCloseSession message with Cmd.CloseSession, a code without the
     * Avatar prefix.
     */
    public void AvatarCloseSession(long id) {
        Avatars.AvatarCloseSession.Builder builder = Avatars.AvatarCloseSession.newBuilder();
        builder.setId(id);
        connection.send(Cmd.CloseSession, builder.build());
    }

    /**
     * Sets all four fields unconditionally. time stays a long and code stays an int, and neither
     * is converted or checked before sending.
     */
    public void AvatarPunish(String name, String description,
                             long time,
                             int code) {
        Punishment.Punish.Builder builder = Punishment.Punish.newBuilder();
        builder.setName(name);
        builder.setDescription(description);
        builder.setTime(time);
        builder.setCode(code);
        connection.send(Cmd.AvatarPunish, builder.build());
    }

    /**
     * The caller creates and fills the builder. This method only builds it and sends it, so any
     * field validation has to happen at the call site.
     */
    public void BattleActionAttack(Battle.BattleActionAttack.Builder builder) {
        connection.send(Cmd.BattleActionAttack, builder.build());
    }

    /**
     * Escape and exit both send field-less Battle messages that differ only in message type and
     * command code.
     */
    public void BattleActionEscape() {
        Battle.BattleActionEscape.Builder builder = Battle.BattleActionEscape.newBuilder();
        connection.send(Cmd.BattleActionEscape, builder.build());
    }

    public void BattleActionExit() {
        Battle.BattleActionExit.Builder builder = Battle.BattleActionExit.newBuilder();
        connection.send(Cmd.BattleActionExit, builder.build());
    }

    /**
     * Joins a battle picked by id. Compare BattleActionExit and BattleActionEscape, which take no
     * id.
     */
    public void BattleActionJoin(long id) {
        Battle.BattleActionJoin.Builder builder = Battle.BattleActionJoin.newBuilder();
        builder.setId(id);
        connection.send(Cmd.BattleActionJoin, builder.build());
    }

    public void BuyAvatarSlot() {
        Player.BuyAvatarSlot.Builder builder = Player.BuyAvatarSlot.newBuilder();
        connection.send(Cmd.BuyAvatarSlot, builder.build());
    }

    /**
     * Sends the skin id together with the caller's priceType int, unchanged.
     */
    public void BuySkin(long id, int priceType) {
        Avatars.BuySkin.Builder builder = Avatars.BuySkin.newBuilder();
        builder.setId(id);
        builder.setPriceType(priceType);
        connection.send(Cmd.BuySkin, builder.build());
    }

    /**
     * Builds and sends an empty BuyUnits message in one expression. It carries no unit type or
     * count.
     */
    public void BuyUnits() {
        connection.send(Cmd.BuyUnits, Unit.BuyUnits.newBuilder().build());
    }

    /**
     * Passes null rather than a built message, so this request carries nothing beyond the command
     * code.
     */
    public void ChangeAvatarFraction() {
        connection.send(Cmd.ChangeAvatarFraction, null);
    }

    /**
     * The message type is ChangeAvatarName but the command code is Cmd.ChangeNameAvatar. Keep that
     * pairing if either one is renamed.
     */
    public void ChangeAvatarName(long id, String name) {
        Avatars.ChangeAvatarName.Builder builder = Avatars.ChangeAvatarName.newBuilder();
        builder.setName(name);
        builder.setId(id);
        connection.send(Cmd.ChangeNameAvatar, builder.build());
    }

    /**
     * Chat rooms are chosen by a numeric chatTypeId. ChatActionLeave takes no id.
     */
    public void ChatActionJoin(long chatTypeId) {
        Chat.ChatActionJoin.Builder builder = Chat.ChatActionJoin.newBuilder();
        builder.setChatTypeId(chatTypeId);
        connection.send(Cmd.ChatActionJoin, builder.build());
    }

    public void ChatActionLeave() {
        Chat.ChatActionLeave.Builder builder = Chat.ChatActionLeave.newBuilder();
        connection.send(Cmd.ChatActionLeave, builder.build());
    }

    /**
     * The text goes into the setMessages field and is sent as Cmd.ChatSendMessage. That code
     * differs from Cmd.SendMessage, which SendMessage uses for its own message type.
     */
    public void ChatAvatarMessage(String message) {
        Chat.ChatAvatarMessage.Builder builder = Chat.ChatAvatarMessage.newBuilder();
        builder.setMessages(message);
        connection.send(Cmd.ChatSendMessage, builder.build());
    }

    /**
     * Sends only the candidate name. It creates nothing, unlike CreateAvatar, which also carries a
     * fraction id.
     */
    public void CheckAvatarName(String name) {
        Avatars.CheckAvatarName.Builder builder = Avatars.CheckAvatarName.newBuilder();
        builder.setName(name);
        connection.send(Cmd.CheckAvatarName, builder.build());
    }

    /**
     * Usurp, liberate and teleport actions all name their building by a single id.
     */
    public void CitadelActionUsurp(long id) {
        Building.CitadelActionUsurp.Builder builder = Building.CitadelActionUsurp.newBuilder();
        builder.setId(id);
        connection.send(Cmd.CitadelActionUsurp, builder.build());
    }

    /**
     * Builds a ClanActionApply message but sends it with Cmd.ClanActionApplication. The clan is
     * chosen by tag, not by id as in ClanActionJoin.
     */
    public void ClanActionApplication(String tag) {
        Clan.ClanActionApply.Builder builder = Clan.ClanActionApply.newBuilder();
        builder.setTag(tag);
        connection.send(Cmd.ClanActionApplication, builder.build());
    }

    /**
     * Sets tag, name, enterPrice and description in one message. enterPrice is an int passed
     * through with no check.
     */
    public void ClanActionCreate(String tag, String name,
                                 int enterPrice,
                                 String description) {
        Clan.ClanActionCreate.Builder builder = Clan.ClanActionCreate.newBuilder();
        builder.setTag(tag);
        builder.setName(name);
        builder.setEnterPrice(enterPrice);
        builder.setDescription(description);
        connection.send(Cmd.ClanActionCreate, builder.build());
    }

    public void ClanActionExclude(String name) {
        Clan.ClanActionExclude.Builder builder = Clan.ClanActionExclude.newBuilder();
        builder.setName(name);
        connection.send(Cmd.ClanActionExclude, builder.build());
    }

    /**
     * Builds Clan.ClanActionInvite with the target member's name and sends it as
     * Cmd.ClanActionInvite.
     */
    public void ClanActionInvate(String name) {
        Clan.ClanActionInvite.Builder builder = Clan.ClanActionInvite.newBuilder();
        builder.setName(name);
        connection.send(Cmd.ClanActionInvite, builder.build());
    }

    public void ClanActionJoin(long clanId) {
        Clan.ClanActionJoin.Builder builder = Clan.ClanActionJoin.newBuilder();
        builder.setClanId(clanId);
        connection.send(Cmd.ClanActionJoin, builder.build());
    }

    /**
     * This overload sets name on ClanActionLeave. The no-argument overload below sends the same
     * command with name left unset.
     */
    public void ClanActionLeave(String name) {
        Clan.ClanActionLeave.Builder builder = Clan.ClanActionLeave.newBuilder();
        builder.setName(name);
        connection.send(Cmd.ClanActionLeave, builder.build());
    }

    /**
     * Shares Cmd.ClanActionLeave with the named overload. The two calls differ only in whether the
     * name field is set.
     */
    public void ClanActionLeave() {
        Clan.ClanActionLeave.Builder builder = Clan.ClanActionLeave.newBuilder();
        connection.send(Cmd.ClanActionLeave, builder.build());
    }

    public void ClanActionSearch(String tag) {
        Clan.ClanActionSearch.Builder builder = Clan.ClanActionSearch.newBuilder();
        builder.setTag(tag);
        connection.send(Cmd.ClanActionSearch, builder.build());
    }

    /**
     * Unlike invite and exclude, which use names, take identifies the avatar by avatarId.
     */
    public void ClanActionTake(long avatarId) {
        Clan.ClanActionTake.Builder builder = Clan.ClanActionTake.newBuilder();
        builder.setAvatarId(avatarId);
        connection.send(Cmd.ClanActionTake, builder.build());
    }

    /**
     * The flag goes through as a proto boolean. This is one of the few clan messages that carries
     * no name or id.
     */
    public void ClanChangeAutoApproval(boolean autoApproval) {
        Clan.ClanChangeAutoApproval.Builder builder = Clan.ClanChangeAutoApproval
                .newBuilder();
        builder.setAutoApproval(autoApproval);
        connection.send(Cmd.ClanChangeAutoApproval, builder.build());
    }

    public void ClanChangeDescription(String description) {
        Clan.ClanChangeDescription.Builder builder = Clan.ClanChangeDescription
                .newBuilder();
        builder.setDescription(description);
        connection.send(Cmd.ClanChangeDescription, builder.build());
    }

    /**
     * Application and invitation deletions each take the numeric id of the entry to drop.
     */
    public void ClanDeleteApplication(long applicationId) {
        Clan.ClanDeleteApplication.Builder builder = Clan.ClanDeleteApplication
                .newBuilder();
        builder.setApplicationId(applicationId);
        connection.send(Cmd.ClanDeleteApplication, builder.build());
    }

    public void ClanDeleteInvitation(long inviteId) {
        Clan.ClanDeleteInvitation.Builder builder = Clan.ClanDeleteInvitation
                .newBuilder();
        builder.setInviteId(inviteId);
        connection.send(Cmd.ClanDeleteInvitation, builder.build());
    }

    /**
     * fractionId is a boxed Long handed straight to the builder setter with no null check in this
     * method.
     */
    public void CreateAvatar(String name, Long fractionId) {
        Avatars.CreateAvatar.Builder builder = Avatars.CreateAvatar.newBuilder();
        builder.setName(name);
        builder.setFractionId(fractionId);
        connection.send(Cmd.CreateAvatar, builder.build());
    }

    public void CreateUnit(long unitTypeId) {
        Unit.CreateUnit.Builder builder = Unit.CreateUnit.newBuilder();
        builder.setUnitTypeId(unitTypeId);
        connection.send(Cmd.CreateUnit, builder.build());
    }

    /**
     * Drops a punishment by its id, while AvatarPunish and GetPunishments address the avatar by
     * name.
     */
    public void DropPunishment(long id) {
        Punishment.DropPunishment.Builder builder = Punishment.DropPunishment.newBuilder();
        builder.setId(id);
        connection.send(Cmd.DropPunishment, builder.build());
    }

    public void EquipSkin(long id) {
        Avatars.EquipSkin.Builder builder = Avatars.EquipSkin.newBuilder();
        builder.setId(id);
        connection.send(Cmd.EquipSkin, builder.build());
    }

    /**
     * Sends only positionId. Amounts are not part of this message.
     */
    public void ExchangeEnergyRequest(long positionId) {
        Exchanger.ExchangeEnergyRequest.Builder builder = Exchanger.ExchangeEnergyRequest
                .newBuilder();
        builder.setPositionId(positionId);
        connection.send(Cmd.ExchangeEnergyRequest, builder.build());
    }

    public void GateActionLiberate(long id) {
        Building.GateActionLiberate.Builder builder = Building.GateActionLiberate.newBuilder();
        builder.setId(id);
        connection.send(Cmd.GateActionLiberate, builder.build());
    }

    public void GateActionTeleport(long id) {
        Building.GateActionTeleport.Builder builder = Building.GateActionTeleport.newBuilder();
        builder.setId(id);
        connection.send(Cmd.GateActionTeleport, builder.build());
    }

    public void GateActionUsurp(long id) {
        Building.GateActionUsurp.Builder builder = Building.GateActionUsurp.newBuilder();
        builder.setId(id);
        connection.send(Cmd.GateActionUsurp, builder.build());
    }

    /**
     * Sends the GetArenaBattles message under Cmd.ArenaBattleList. The message name and the
     * command name differ.
     */
    public void GetArenaBattles() {
        connection
                .send(Cmd.ArenaBattleList, Arena.GetArenaBattles.newBuilder().build());
    }

    public void GetBattleChronicles() {
        connection.send(Cmd.GetBattleChronicles, Battle.GetBattleChronicles
                .newBuilder().build());
    }

    /**
     * The list requests for applications, invitations and clans all send empty messages. Only
     * GetClanData carries an id.
     */
    public void GetClanApplicationList() {
        Clan.GetClanApplicationList.Builder builder = Clan.GetClanApplicationList
                .newBuilder();
        connection.send(Cmd.GetClanApplicationList, builder.build());
    }

    public void GetClanData(long id) {
        Clan.GetClanData.Builder builder = Clan.GetClanData.newBuilder();
        builder.setId(id);
        connection.send(Cmd.GetClanData, builder.build());
    }

    public void GetClanInvitationList() {
        Clan.GetClanInvitationList.Builder builder = Clan.GetClanInvitationList
                .newBuilder();
        connection.send(Cmd.GetClanInvitationList, builder.build());
    }

    public void GetClanList() {
        Clan.GetClanList.Builder builder = Clan.GetClanList.newBuilder();
        connection.send(Cmd.GetClanList, builder.build());
    }

    public void GetGameRating() {
        Rating.GetGameRating.Builder builder = Rating.GetGameRating.newBuilder();
        connection.send(Cmd.GetGameRating, builder.build());
    }

    /**
     * Built inline from the Fraction packet class, with no fields set.
     */
    public void GetGateStats() {
        connection.send(Cmd.GetGateStats, Fraction.GetGateStats.newBuilder().build());
    }

    /**
     * Like Ping and ChangeAvatarFraction, sends null in place of a message.
     */
    public void GetGiftList() {
        connection.send(Cmd.GiftList, null);
    }

    public void GetGuildTaskList() {
        connection.send(Cmd.GetGuildTaskList, Guild.GetGuildTaskList.newBuilder()
                .build());
    }

    /**
     * Looks up punishments by avatar name and sends Cmd.PunishmentList for the GetPunishmentList
     * message.
     */
    public void GetPunishments(String name) {
        Punishment.GetPunishmentList.Builder builder = Punishment.GetPunishmentList.newBuilder();
        builder.setName(name);
        connection.send(Cmd.PunishmentList, builder.build());
    }

    public void GuildJoin(long guildId) {
        Guild.GuildJoin.Builder builder = Guild.GuildJoin.newBuilder();
        builder.setGuildId(guildId);
        connection.send(Cmd.GuildJoin, builder.build());
    }

    public void GuildLeave() {
        Guild.GuildLeave.Builder builder = Guild.GuildLeave.newBuilder();
        connection.send(Cmd.GuildLeave, builder.build());
    }

    /**
     * Item, shield and time-warp purchases follow the same shape: an avatarId plus a type id for
     * the thing being bought.
     */
    public void ItemActionBuy(long avatarId, long itemTypeId) {
        Items.ItemActionBuy.Builder builder = Items.ItemActionBuy.newBuilder();
        builder.setAvatarId(avatarId);
        builder.setItemTypeId(itemTypeId);
        connection.send(Cmd.ItemActionBuy, builder.build());
    }

    /**
     * Takes the uid and key as raw strings, whereas LoginGoogle and LoginVk read them from a
     * Credentials object.
     */
    public void LoginFb(String fbUid, String fbKey) {
        Auth.LoginFb.Builder builder = Auth.LoginFb.newBuilder();
        builder.setFbUid(fbUid);
        builder.setFbKey(fbKey);
        connection.send(Cmd.LoginFb, builder.build());
    }

    /**
     * Uses the generic Auth.Login message and maps credentials uid to username and key to
     * password. It also adds the MAC address from the same object.
     */
    public void LoginGoogle(Credentials credentials) {
        Auth.Login.Builder builder = Auth.Login.newBuilder();
        builder.setUsername(credentials.getUid());
        builder.setPassword(credentials.getKey());
        builder.setMacAddress(credentials.getMacAddress());
        connection.send(Cmd.LoginGoogle, builder.build());
    }

    /**
     * Builds exactly the same payload as LoginVkId. Only the command code, LoginVk or LoginVkId,
     * tells the two apart.
     */
    public void LoginVk(Credentials credentials) {
        Auth.LoginVk.Builder builder = Auth.LoginVk.newBuilder();
        builder.setVkUid(credentials.getUid());
        builder.setVkKey(credentials.getKey());
        builder.setMacAddress(credentials.getMacAddress());
        connection.send(Cmd.LoginVk, builder.build());
    }

    public void LoginVkId(Credentials credentials) {
        Auth.LoginVk.Builder builder = Auth.LoginVk.newBuilder();
        builder.setVkUid(credentials.getUid());
        builder.setVkKey(credentials.getKey());
        builder.setMacAddress(credentials.getMacAddress());
        connection.send(Cmd.LoginVkId, builder.build());
    }

    /**
     * The mine actions send Cmd.MineDig and Cmd.MineStop, shorter names than their message types,
     * and name the mine by id.
     */
    public void MineActionDig(long id) {
        Building.MineActionDig.Builder builder = Building.MineActionDig.newBuilder();
        builder.setId(id);
        connection.send(Cmd.MineDig, builder.build());
    }

    public void MineActionStop(long id) {
        Building.MineActionStop.Builder builder = Building.MineActionStop.newBuilder();
        builder.setId(id);
        connection.send(Cmd.MineStop, builder.build());
    }

    /**
     * Planet moves and zone moves use different packet classes and different id fields.
     */
    public void MoveToPlanet(long planetId) {
        Planet.MoveToPlanet.Builder builder = Planet.MoveToPlanet.newBuilder();
        builder.setPlanetId(planetId);
        connection.send(Cmd.MoveToPlanet, builder.build());
    }

    public void MoveToZone(long zoneId) {
        Zone.MoveToZone.Builder builder = Zone.MoveToZone.newBuilder();
        builder.setZoneId(zoneId);
        connection.send(Cmd.MoveToZone, builder.build());
    }

    /**
     * The only method that checks isConnected() before sending. When the connection is down the
     * ping is dropped silently instead of being passed to send.
     */
    public void Ping() {
        if (connection.isConnected()) {
            connection.send(Cmd.Ping, null);
        }
    }

    /**
     * Sends the UpdateEmail message under Cmd.ChangeEmail.
     */
    public void PlayerUpdateEmail(String email) {
        Player.UpdateEmail.Builder builder = Player.UpdateEmail.newBuilder();
        builder.setEmail(email);
        connection.send(Cmd.ChangeEmail, builder.build());
    }

    /**
     * Forwards the token string unchanged under Cmd.PlayerUpdateToken.
     */
    public void PlayerUpdateToken(String token) {
        Player.UpdateToken.Builder builder = Player.UpdateToken.newBuilder();
        builder.setToken(token);
        connection.send(Cmd.PlayerUpdateToken, builder.build());
    }

    /**
     * Taking a quest and claiming its reward are separate requests that use the same questId.
     */
    public void QuestTake(long questId) {
        Quest.QuestTake.Builder builder = Quest.QuestTake.newBuilder();
        builder.setQuestId(questId);
        connection.send(Cmd.QuestTake, builder.build());
    }

    public void QuestTakeReward(long questId) {
        Quest.QuestTakeReward.Builder builder = Quest.QuestTakeReward.newBuilder();
        builder.setQuestId(questId);
        connection.send(Cmd.QuestTakeReward, builder.build());
    }

    /**
     * Sends an empty RemoveArenaBattle message, so no battle id is given.
     */
    public void RemoveArenaBattle() {
        connection.send(Cmd.RemoveArenaBattle, Arena.RemoveArenaBattle.newBuilder()
                .build());
    }

    public void RemoveAvatar(long id) {
        Avatars.RemoveAvatar.Builder builder = Avatars.RemoveAvatar.newBuilder();
        builder.setId(id);
        connection.send(Cmd.RemoveAvatar, builder.build());
    }

    public void RemoveUnit(long unitId) {
        Unit.RemoveUnit.Builder builder = Unit.RemoveUnit.newBuilder();
        builder.setUnitId(unitId);
        connection.send(Cmd.RemoveUnit, builder.build());
    }

    /**
     * id is a boxed Long, unlike the primitive long used by SelectAvatar and RemoveAvatar.
     */
    public void ResetAvatarSession(Long id) {
        Avatars.ResetAvatarSession.Builder builder = Avatars.ResetAvatarSession.newBuilder();
        builder.setId(id);
        connection.send(Cmd.ResetAvatarSession, builder.build());
    }

    public void SelectAvatar(long id) {
        Avatars.SelectAvatar.Builder builder = Avatars.SelectAvatar.newBuilder();
        builder.setId(id);
        connection.send(Cmd.SelectAvatar, builder.build());
    }

    /**
     * Builds Message.AvatarMessage with name, code and text, and sends it under Cmd.SendMessage,
     * apart from chat messages.
     */
    public void SendMessage(String name, String code, String text) {
        Message.AvatarMessage.Builder builder = Message.AvatarMessage.newBuilder();
        builder.setName(name);
        builder.setCode(code);
        builder.setText(text);
        connection.send(Cmd.SendMessage, builder.build());
    }

    public void ShieldActionBuy(long avatarId, long shieldTypeId) {
        Shield.ShieldActionBuy.Builder builder = Shield.ShieldActionBuy.newBuilder();
        builder.setAvatarId(avatarId);
        builder.setShieldTypeId(shieldTypeId);
        connection.send(Cmd.ShieldActionBuy, builder.build());
    }

    /**
     * Facebook signup, like LoginFb, takes raw strings and sets the fbUid and fbKey fields.
     */
    public void SignupFb(String fbUid, String fbKey) {
        Auth.SignupFb.Builder builder = Auth.SignupFb.newBuilder();
        builder.setFbUid(fbUid);
        builder.setFbKey(fbKey);
        connection.send(Cmd.SignupFb, builder.build());
    }

    /**
     * Reuses the generic Auth.Signup message and sets only username and password from credentials.
     * The MAC address is not part of this message.
     */
    public void SignupGoogle(Credentials credentials) {
        Auth.Signup.Builder builder = Auth.Signup.newBuilder();
        builder.setUsername(credentials.getUid());
        builder.setPassword(credentials.getKey());
        connection.send(Cmd.SignupGoogle, builder.build());
    }

    /**
     * SignupVk and SignupVkId build the same SignupVk message from raw strings and differ only in
     * command code.
     */
    public void SignupVk(String vkUid, String vkKey) {
        Auth.SignupVk.Builder builder = Auth.SignupVk.newBuilder();
        builder.setVkUid(vkUid);
        builder.setVkKey(vkKey);
        connection.send(Cmd.SignupVk, builder.build());
    }

    public void SignupVkId(String vkUid, String vkKey) {
        Auth.SignupVk.Builder builder = Auth.SignupVk.newBuilder();
        builder.setVkUid(vkUid);
        builder.setVkKey(vkKey);
        connection.send(Cmd.SignupVkId, builder.build());
    }

    /**
     * The message is Quest.SkipQuest but the command code is Cmd.QuestSkip.
     */
    public void SkipQuest(long questId) {
        Quest.SkipQuest.Builder builder = Quest.SkipQuest.newBuilder();
        builder.setQuestId(questId);
        connection.send(Cmd.QuestSkip, builder.build());
    }

    /**
     * All three parameters are boxed and go straight to the builder setters. type is an Integer,
     * the other two are Longs.
     */
    public void StartArenaBattle(Long planetId, Long zoneId,
                                 Integer type) {
        Arena.StartArenaBattle.Builder builder = Arena.StartArenaBattle.newBuilder();
        builder.setPlanetId(planetId);
        builder.setZoneId(zoneId);
        builder.setType(type);
        connection.send(Cmd.StartArenaBattle, builder.build());
    }

    /**
     * Claims one gift by id. The list itself comes from GetGiftList, which sends no body.
     */
    public void TakeGift(long id) {
        Gifts.TakeGift.Builder builder = Gifts.TakeGift.newBuilder();
        builder.setId(id);
        connection.send(Cmd.TakeGift, builder.build());
    }

    public void TimeWarpActionBuy(long avatarId, long timeWarpTypeId) {
        TimeWarp.TimeWarpActionBuy.Builder builder = TimeWarp.TimeWarpActionBuy.newBuilder();
        builder.setAvatarId(avatarId);
        builder.setTimeWarpTypeId(timeWarpTypeId);
        connection.send(Cmd.TimeWarpActionBuy, builder.build());
    }

    /**
     * Treasure dig and stop send Cmd.TreasureDig and Cmd.TreasureStop with the treasure's id.
     */
    public void TreasureActionDig(long id) {
        Treasure.TreasureActionDig.Builder builder = Treasure.TreasureActionDig.newBuilder();
        builder.setId(id);
        connection.send(Cmd.TreasureDig, builder.build());
    }

    public void TreasureActionStop(long id) {
        Treasure.TreasureActionStop.Builder builder = Treasure.TreasureActionStop.newBuilder();
        builder.setId(id);
        connection.send(Cmd.TreasureStop, builder.build());
    }

    /**
     * Removes upgrades for the avatar given by avatarId. The unit type is not part of this
     * message.
     */
    public void UnitActionRemoveUpgrades(long avatarId) {
        Unit.UnitActionRemoveUpgrades.Builder builder = Unit.UnitActionRemoveUpgrades
                .newBuilder();
        builder.setAvatarId(avatarId);
        connection.send(Cmd.UnitActionRemoveUpgrades, builder.build());
    }

    /**
     * Each boolean is turned into an int flag. For example, damage true, armor false and health
     * true send damage 1, armor 0, health 1. The order of the setter calls does not change the
     * result.
     */
    public void UnitActionUpgrade(long unitTypeId, boolean damage,
                                  boolean armor, boolean health) {
        Unit.UnitActionUpgrade.Builder builder = Unit.UnitActionUpgrade.newBuilder();
        builder.setUnitTypeId(unitTypeId);
        builder.setArmor(armor ? 1 : 0);
        builder.setDamage(damage ? 1 : 0);
        builder.setHealth(health ? 1 : 0);
        connection.send(Cmd.UnitActionUpgrade, builder.build());
    }

    /**
     * Buying takes a tech type id, while selling below takes the id of an owned tech.
     */
    public void UnitTechActionBuy(long unitTechTypeId) {
        Unit.UnitTechActionBuy.Builder builder = Unit.UnitTechActionBuy.newBuilder();
        builder.setUnitTechTypeId(unitTechTypeId);
        connection.send(Cmd.UnitTechActionBuy, builder.build());
    }

    public void UnitTechActionSell(long unitTechId) {
        Unit.UnitTechActionSell.Builder builder = Unit.UnitTechActionSell.newBuilder();
        builder.setUnitTechId(unitTechId);
        connection.send(Cmd.UnitTechActionSell, builder.build());
    }

    /**
     * Copies a gdx-pay Transaction into a TransactionDto field by field. Only the currency is
     * optional; every other field is set from the getter as returned.
     */
    public void sendTransaction(Transaction transactionInfo) {
        Payment.TransactionDto.Builder builder = Payment.TransactionDto.newBuilder();
        builder.setOrderId(transactionInfo.getOrderId());
        // getPurchaseTime() must be non-null, since getTime() is called on it directly. The Date
        // becomes milliseconds since the epoch.
        builder.setDate(transactionInfo.getPurchaseTime().getTime());
        // The local currency is set only when the transaction reports one. Otherwise the DTO field
        // stays unset rather than receiving a null.
        if (transactionInfo.getPurchaseCostCurrency() != null) {
            builder.setCurrencyLocal(transactionInfo.getPurchaseCostCurrency());
        }
        // The price is copied as the Transaction reports it, with no conversion to another
        // currency or unit.
        builder.setPriceLocal(transactionInfo.getPurchaseCost());
        builder.setStoreName(transactionInfo.getStoreName());
        builder.setTransactionData(transactionInfo.getTransactionData());
        builder.setTransactionDataSignature(transactionInfo.getTransactionDataSignature());
        builder.setIdentifier(transactionInfo.getIdentifier());
        connection.send(Cmd.PaymentTransaction, builder.build());
    }
}
