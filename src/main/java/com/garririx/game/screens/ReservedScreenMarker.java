/*
 * Declares an empty final class with no fields or methods.
 */
package com.garririx.game.screens;

public final class ReservedScreenMarker {
}
