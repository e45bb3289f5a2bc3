/*
 * Stores the running Application in a static field during onCreate, so getApp gives code without a
 * Context access to it, and returns null before that.
 */
package com.dorberel.app.zsk.app;

import android.app.Application;

/**
 * 应用入口，保存运行中的实例供数据库等使用
 */
public class AppApplication extends Application {

	private static AppApplication app;

	public static AppApplication getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
