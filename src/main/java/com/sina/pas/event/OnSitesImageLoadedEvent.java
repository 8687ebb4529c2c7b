package com.sina.pas.event;

/**
 * Posted when the public sites' images have loaded.
 */
public class OnSitesImageLoadedEvent {
}
