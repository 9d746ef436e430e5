/*
 * Holds shared process-wide state: the running activity, the platform and account filled from SDK
 * init, and fixed game identifiers and base URL.
 */
package com.tordedex.blazingteens.game;

public class Globe {
    public static MainActivity mainActivity;
    public static String platform="";
    public static String account = "";

    public static final String gameID = "YOUR_GAME_ID";
    public static final String cpID = "YOUR_CP_ID";
    public static final String gameKey = "YOUR_GAME_KEY";

    public static final String initUrl="http://games.example/ott17new/";
}
