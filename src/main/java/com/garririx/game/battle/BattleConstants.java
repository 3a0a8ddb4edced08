/*
 * Declares an empty final class with no fields, constants or methods.
 */
package com.garririx.game.battle;

public final class BattleConstants {
}
