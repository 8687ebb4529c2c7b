package com.sina.pas.event;

/**
 * Closes the screens between the main screen and the one that posts it.
 */
public class ReturnToMainEvent {
}
