/*
 * Empty subclass of JPush's JCommonService, giving the app its own push service class.
 */
package com.ixvalin.gubang.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
