package com.garririx.net;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Коды сообщений клиента и сервера
 */
public enum Cmd {
    /**
     * Codes are the integer values sent over the wire, and each must be unique. Code 0 and any
     * unmapped code both resolve to UNKNOWN.
     */
    UNKNOWN(0),

    Ping(1),
    Pong(2),

    Error(5),
    Ok(6),

    //сигнал что нужно сделать логаут с текущего акка
    Logout(10),
    LoginResp(11),
    Login(12),

    LoginVk(13),

    /**
     * Запрос о восстановлении пароля
     */
    ResetPassword(14),

    LoginFb(15),

    LoginGoogle(16),

    LoginVkId(17),

    SignupResp(40),

    Signup(41),


    SignupVk(42),

    SignupFb(43),

    SignupGoogle(44),

    SignupVkId(45),


    GetWorldList(71),

    WorldList(72),

    /**
     * Запрос листа планет
     */
    GetPlanetList(100),

    /**
     * Приходит список планет мира в ответ на запрос GetPlanetList.
     */
    PlanetList(101),

    /**
     * Запрос от клиента на перемещение на планету
     */
    MoveToPlanet(102),

    /**
     * Запрос списка доступных аватаров
     */
    GetAvatarList(200),

    /**
     * Приходит список доступных аватаров в ответ на GetAvatarList
     */
    AvatarList(201),

    SelectAvatar(202),

    CreateAvatar(203),

    AvatarDto(204),

    AvatarSelected(205),

    /**
     * Апдейт статов игрока
     */
    PlayerUpdate(206),

    BuyAvatarSlot(207),

    AvatarSlotPurchased(208),

    ResetAvatarSession(209),

    ChangeNameAvatar(210),

    CheckAvatarName(211),

    RemoveAvatar(212),

    PlayerUpdateToken(213),

    ChangeAvatarFraction(214),

    ChangeEmail(215),

    GetStaticContent(250),

    StaticContent(251),

    /**
     * Запрос на перемещение в другую зону
     */
    MoveToZone(302),

    AvatarActionMove(303),

    /**
     * Событие об отправке на перемещение
     */
    ZoneEventAvatarMove(304),

    /**
     * Событие обновление статистики аватара
     */
    AvatarUpdate(305),

    ZoneData(306),

    /**
     * Появление аватара в зоне
     */
    ZoneEventAvatar(307),

    /**
     * Удаление аватара из зоны
     */
    ZoneEventAvatarRemove(308),

    ZoneEventBattle(309),

    ZoneEventBattleRemove(310),

    AvatarActionAttack(311),

    AvatarActionJoinBattle(312),

    CreateUnit(350),

    RemoveUnit(351),

    UpdateUnits(352),

    BuyUnits(353),

    BattleData(380),

    BattleActionAttack(381),

    BattleActionEscape(382),

    BattleEventRound(383),

    /**
     * Сообщение что батл готов
     */
    BattleEventReady(384),

    /**
     * Стейт резалта битвы
     */
    BattleEventResult(385),

    BattleActionExit(386),

    BattleActionJoin(387),


    GetBattleChronicles(390),

    BattleChronicles(391),


    ArtefactActionBuy(400),

    ArtefactActionRemove(401),

    ArtefactPurchased(402),

    ArtefactUpdate(403),

    ArtefactActionBuySlot(404),


    UnitTechActionBuy(420),

    UnitTechPurchased(421),

    /**
     * Снятие тех с юнита
     */
    UnitTechActionSell(422),

    /**
     * Покупка, сейл текчи у юнита
     */
    UnitTechUpdate(423),

    /**
     * Посылка на сервак чтобы скастовать апгрейд
     */
    UnitActionUpgrade(449),
    UnitUpgradeList(450),

    UnitActionRemoveUpgrades(451),

    UnitUpgradesRemoved(452),

    /**
     * Запрос захвата ворот
     */
    GateActionUsurp(470),

    /**
     * Запрос на освобождение ворот
     */
    GateActionLiberate(471),

    /**
     * Клиент просит телепортнуть его на ворота
     */
    GateActionTeleport(472),

    BuildingUpdate(473),

    CitadelActionUsurp(474),

    BuildingStatus(478),

    BuildingInfoUpdate(479),

    OccupationStatus(480),

    GuildJoin(490),

    GuildLeave(491),

    GetAvatarTasks(492),

    /**
     * List of avatar specific tasks
     */
    AvatarTaskList(493),

    GuildRank(494),

    GetGuildTaskList(495),

    GuildTaskList(496),

    AvatarLevelUp(500),

    /**
     * Запрос копания
     */
    MineDig(510),

    /**
     * Запрос на досрочную отмену копания
     */
    MineStop(511),

    MineCompleted(512),

    /**
     * Вот столько ресурсов у нас появилось
     */
    MineReward(513),

    EventMessage(520),

    WorldStatus(530),

    /**
     * Состояние контроля фракциями одной планеты
     */
    PlanetStatus(531),

    CloseSession(540),

    SessionClosed(541),

    TreasureDig(550),

    /**
     * Запрос на досрочную отмену раскопок
     */
    TreasureStop(551),

    TreasureReward(552),

    TreasureInfo(553),

    /**
     * Статус поиска сундуков.
     */
    TreasureStatus(554),

    /**
     * Объявляет начисление средств фракции
     */
    FractionReward(560),

    ChatActionJoin(570),

    ChatActionLeave(571),

    ChatJoined(572),

    ChatLeft(573),

    ChatSendMessage(574),

    ChatMessage(575),

    /**
     * Отправить сообщение конкретному игроку
     */
    SendMessage(590),

    AvatarMessage(591),

    MessageList(592),

    GetGateStats(600),

    /**
     * Информация по захвату ворот при оккупации
     */
    GateStatsList(601),


    /**
     * Проверяет валидность платежа
     */
    GetPaymentReward(610),

    /**
     * Подтверждение валидности платежа
     */
    PaymentReward(611),

    /**
     * Сигнализирует о завершении транзакции оплаты.
     */
    PaymentTransaction(612),

    /**
     * Запрос на обмен энергии
     */
    ExchangeEnergyRequest(620),

    /**
     * Результат обмена энергии
     */
    ExchangeEnergyResult(621),

    AvatarTutorialData(630),

    SaveTutorialStep(631),

    TimeWarpActionBuy(640),

    TimeWarpPurchased(641),

    TimeWarpList(642),

    ClanActionCreate(650),

    ClanData(651),

    GetClanList(652),

    ClanList(653),

    GetClanInvitationList(654),

    ClanInvitationList(655),

    GetClanApplicationList(656),

    ClanApplicationList(657),

    /**
     * Запрос данных по текущему клану
     */
    GetClanData(658),

    ClanEventInvite(659),

    ClanEventApplication(660),

    ClanDeleteInvitation(661),

    ClanDeleteApplication(662),

    ClanActionTake(663),

    ClanActionJoin(664),

    ClanActionLeave(665),

    ClanChangeDescription(666),

    ClanActionSearch(667),

    ClanSearchResult(668),

    ClanActionApplication(669),

    ClanActionExclude(670),

    ClanActionInvite(671),

    ClanChangeAutoApproval(672),

    GetGameRating(680),

    GameRating(681),

    AvatarPunish(700),

    PunishmentData(701),

    PunishmentList(702),

    DropPunishment(703),

    DailyBonusData(710),

    GiftList(720),

    TakeGift(721),

    GiftReceived(722),

    ListActivatedGifts(723),

    QuestUpdate(730),

    QuestTake(731),

    QuestTakeReward(732),

    /**
     * Запрос на пропуск тасков
     */
    QuestSkip(733),

    ShieldActionBuy(740),

    ShieldPurchased(741),

    Shield(742),

    StartArenaBattle(800),

    ArenaBattleList(801),

    RemoveArenaBattle(802),

    ItemActionBuy(820),

    ItemPurchased(821),

    ItemList(822),

    ItemActionUse(823),

    BuySkin(830),

    EquipSkin(831),

    AvatarSkinList(832),

    /**
     * Сигнальное завершение
     */
    FINISH(1000),;

    final int code;

    Cmd(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Lookup and permission helpers. Being a nested class, its static data is built on first use,
     * when every Cmd constant already exists.
     */
    public static class Enums {

        /**
         * Filled once in the static block below and never changed after that.
         */
        private static final Map<Integer, Cmd> COMMAND_MAP = new HashMap<>();

        /**
         * Only these six codes make isAllow return true.
         */
        private static final List<Integer> ALLOW = Arrays.asList(
                Login.getCode(),
                LoginVk.getCode(),
                Signup.getCode(),
                SignupVk.getCode(),
                LoginFb.getCode(),
                SignupFb.getCode());

        /**
         * These codes make isAllowWithoutSession return true. The list shares no code with ALLOW,
         * and each list is checked separately.
         */
        private static final List<Integer> ALLOW_WITHOUT_SESSION = Arrays.asList(
                GetAvatarList.getCode(),
                SelectAvatar.getCode(),
                CreateAvatar.getCode(),
                GetStaticContent.getCode(),
                BuyAvatarSlot.getCode(),
                GetPaymentReward.getCode(),
                ResetAvatarSession.getCode(),
                ResetPassword.getCode(),
                Ping.getCode()
        );

        static {
            // A repeated code would overwrite the earlier entry, so only the last constant with
            // that code could be looked up.
            for (Cmd cmd : Cmd.values()) {
                COMMAND_MAP.put(cmd.getCode(), cmd);
            }
        }

        /**
         * Never returns null. A null or unmapped value gives UNKNOWN, so byInt(0) and byInt(999)
         * both return UNKNOWN.
         */
        public static Cmd byInt(Integer value) {
            Cmd cmd = COMMAND_MAP.get(value);
            return cmd == null ? UNKNOWN : cmd;
        }

        /**
         * Linear scan that compares boxed values with equals. A null code gives false.
         */
        public static boolean isAllow(Integer code) {
            return ALLOW.contains(code);
        }

        /**
         * Same rules as isAllow: the list is scanned with equals, and null gives false.
         */
        public static boolean isAllowWithoutSession(Integer code) {
            return ALLOW_WITHOUT_SESSION.contains(code);
        }

        /**
         * Compares by value, so any Integer equal to 540 matches. Unlike the list checks, a null
         * code throws NullPointerException.
         */
        public static boolean isCloseSessionCommand(Integer code) {
            return code.equals(CloseSession.getCode());
        }


    }
}
