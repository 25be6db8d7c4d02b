/*
 * Stand-in for the JPush Android client (cn.jpush.android), the push service, which no registry
 * serves. It delivers no pushes: it keeps, per app, the stopped flag and the tags it is given, and
 * reports each tag operation (error code 0) the way the client does, by a broadcast to the app's
 * receiver that listens for ACTION_RECEIVE_MESSAGE (a JPushMessageReceiver).
 */
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";

    private static final String PREFS = "cn.jpush.android";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new LinkedHashSet<>(prefs(context).getStringSet(KEY_TAGS, new LinkedHashSet<String>()));
        all.addAll(tags);
        prefs(context).edit().putStringSet(KEY_TAGS, all).apply();

        Intent query = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                    .setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                    .putExtra(EXTRA_SEQUENCE, sequence)
                    .putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags))
                    .putExtra(EXTRA_ERROR_CODE, 0);
            context.sendBroadcast(intent);
        }
    }
}
