package com.dorberel.app.zsk.app;

/**
 * 应用异常
 */
public class AppException extends Exception {
}
