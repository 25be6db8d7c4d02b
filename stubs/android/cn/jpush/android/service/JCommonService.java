/*
 * Stand-in for the JPush Android client (cn.jpush.android), which no registry serves: the
 * client's service, which the app subclasses and declares. It delivers no pushes.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
