package com.sina.pas.event;

/**
 * Posted when the edited site's data changes its saved state.
 */
public class SiteDataStatusEvent {
}
