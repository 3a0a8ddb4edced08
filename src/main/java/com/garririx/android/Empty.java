/*
 * Declares an empty final class with no members or behavior.
 */
package com.garririx.android;

public final class Empty { }
