/*
 * Static HTTP settings: a logging switch that Logger checks, a concurrency cap, certificate
 * choice, timeouts and a mutable session value.
 */
package shop.ganyou.http;

import android.app.Application;

import shop.ganyou.member.App;

public final class BaseHttpConstant {

	/**
	 * Captured once at class load; if that precedes App.onCreate setting App.app, it stays null.
	 */
	public static final Application APPLICATION = App.app;

	/** 调试状态，根据需求设置是否打印日志 */
	public static boolean LOG = true;

	/** 最大并发请求数量 */
	public static int HTTP_MAX_REQUESTS = 500;

	/** HTTPS证书文件 */
	public static final String PRIVATE_CA_RES = "ca.crt";

	/** 是否使用私有证书 */
	public static final boolean IS_PRIVATE_CA = false;

	/** 服务器检测超时时间 */
	public static final int TIME_OUT_SERVICE_CHECK = 2000;
	/** 网络连接超时时间 */
	public static final int TIME_OUT = 15000;
	/**
	 * Shorter than TIME_OUT (5000 versus 15000), in the same unit.
	 */
	public static final int TIME_OUT_PRINT = 5000;

	/** 会话标识 */
	public static String SESSION;


}
