package com.sina.pas.event;

/**
 * Posted after sign-out; every screen closes on it.
 */
public class LogoutEvent {
}
