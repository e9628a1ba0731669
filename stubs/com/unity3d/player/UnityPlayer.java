// Stand-in for Unity's com.unity3d.player.UnityPlayer: the game's current activity (set by whoever plays Unity's
// part) and UnitySendMessage, which prints each call as object.method(data) and keeps it in messages for a run or a
// test to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String data) {
        String message = object + "." + method + "(" + data + ")";
        messages.add(message);
        System.out.println(message);
    }
}
