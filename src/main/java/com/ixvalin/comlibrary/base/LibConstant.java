/*
 * Groups static constants: an agreed HTTP success code, login-state result codes, a forced
 * re-login code, a system error code, and app id strings.
 */
package com.ixvalin.comlibrary.base;

public class LibConstant {
	// 约定的http request 成功状态码
	public static final int HTTP_SUCCESS = 200;

	// 用户不存在 1001
	public static final int USER_NOT_FOUND = 1001;
	// 令牌过期或者失效 1002
	public static final int TOKENE_INVALID = 1002;
	// 提示去登陆 1003
	public static final int TIPS_LOGIN = 1003;

	//强制退出登陆,重新登录
	public static final int FORCE_LOGIIN = 700;

	public static final String APPID_NEWCIVAROBORT = "101";//这是我们项目客户端的 Appid
	/**
	 * APPID and AUTHORIZATION hold key names, while APPID_NEWCIVAROBORT above holds an id value.
	 */
	public static final String APPID = "appId";
	public static final String AUTHORIZATION = "Authorization";


	// 系统错误代码 -9999
	public static final int SYSTEM_ERROR_CODE = -9999;
}
