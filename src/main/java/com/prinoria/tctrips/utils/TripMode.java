/*
 * Lists four trip modes: single, couple, friends and family.
 */
package com.prinoria.tctrips.utils;

public enum TripMode {
	SINGLE,
	COUPLE,
	FRIENDS,
	FAMILY
}
