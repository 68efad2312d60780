// Stand-in for Unity's UnityPlayer: the game engine is not part of this project. It holds the
// current activity and prints and keeps each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    // Each message as "object.method(param)", oldest first.
    public static final List<String> s_Messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String param) {
        String message = gameObject + "." + method + "(" + param + ")";
        System.out.println("UnitySendMessage " + message);
        s_Messages.add(message);
    }
}
