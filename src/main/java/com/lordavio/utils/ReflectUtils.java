package com.lordavio.utils;

/**
 * 类的操作
 */
public class ReflectUtils {
}
