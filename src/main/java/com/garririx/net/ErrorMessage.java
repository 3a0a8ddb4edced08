/*
 * Names the integer error codes and lists those that are suppressed rather than shown to the user.
 * Codes are not in numeric order, and every value is distinct, so each code maps back to exactly
 * one name.
 */
package com.garririx.net;

import java.util.Arrays;
import java.util.List;

/**
 * NON_DISPLAYED comes from Arrays.asList, so it has a fixed size and add or remove throws
 * UnsupportedOperationException. contains boxes an int argument to Integer and matches by equals,
 * so contains(181) is false while contains(182) is true; a long argument boxes to Long and never
 * matches.
 */
public class ErrorMessage {
    public static final int EmptyMessage = 100;
    public static final int NotAuthenticated = 101;
    public static final int AlreadyAuthenticated = 102;
    public static final int PlayerCreateFail = 3;
    public static final int SessionNotFound = 5;
    public static final int UserDisconnected = 7;
    public static final int PlayerNotFound = 110;
    public static final int PlayerTokenNotValid = 111;
    public static final int GameNotFound = 140;
    public static final int AvatarsNotFound = 122;
    public static final int AvatarDoubleAuthorization = 123;
    /**
     * AvatarAttackFail and AvatarAttackLevelFail are absent from NON_DISPLAYED, while the
     * guardianship, lock, IP and MA attack failures are in it.
     */
    public static final int AvatarAttackFail = 180;
    public static final int AvatarAttackGuardianshipFail = 182;
    public static final int AvatarAttackLevelFail = 181;
    public static final int AvatarAttackLockFail = 188;
    public static final int AvatarAttackIPFail = 190;
    public static final int AvatarAttackMAFail = 192;
    public static final int BattleJoinFaile = 189;
    public static final int ClanSearchFail = 320;
    public static final int ClanInviteFail = 311;
    public static final int ClanTakeFail = 318;
    public static final int ClanJoinFail = 315;
    public static final int ClanApplicationFail = 313;
    public static final int PlayerUpdateFail = 120;
    public static final int PlayerUpdateEmailFail = 129;
    public static final int AvatarCreateFail = 121;
    public static final int UnitCreateFail = 150;
    public static final int UnitUpgradeFail = 152;
    public static final int TransactionFail = 306;
    public static final int GateTimeoutFail = 244;
    public static final int GateNeedUnitsFail = 243;
    public static final int StartArenaFail =  410;
    // error codes that are not shown to the user
    public static final List<Integer> NON_DISPLAYED = Arrays.asList(
            AvatarDoubleAuthorization, PlayerNotFound, PlayerTokenNotValid, AvatarCreateFail, UnitCreateFail,
            AvatarAttackGuardianshipFail, AvatarAttackLockFail, TransactionFail, ClanSearchFail, ClanInviteFail,
            ClanTakeFail, ClanJoinFail, ClanApplicationFail, UnitUpgradeFail, GateNeedUnitsFail, AvatarAttackIPFail,
            StartArenaFail, AvatarAttackMAFail, BattleJoinFaile, AvatarsNotFound, PlayerUpdateEmailFail
    );
}
