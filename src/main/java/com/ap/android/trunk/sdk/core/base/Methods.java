/*
 * Integer action codes for login, pay, exit and pausing the game, kept from shrinking by @Keep.
 */
package com.ap.android.trunk.sdk.core.base;

import android.support.annotation.Keep;

@Keep
public class Methods {

	/**
	 * 登录
	 */
	public static final int LOGIN = 1;

	/**
	 * 支付
	 */
	public static final int PAY = 2;

	/**
	 * 退出
	 */
	public static final int EXIT = 3;


	public static final int PAUSE_GAME = 4;
}
