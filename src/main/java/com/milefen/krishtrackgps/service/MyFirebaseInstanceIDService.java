package com.milefen.krishtrackgps.service;

/**
 * Holds the latest push token; MyFirebaseMessagingService.onNewToken sets it.
 */
public class MyFirebaseInstanceIDService {
    /**
     * Null until the first token arrives in this process; nothing here stores it across restarts.
     */
    public static String refreshedToken;
}
