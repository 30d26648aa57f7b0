package com.lordavio.utils;

/**
 * 大小常量
 */
public class SizeUtils {
    /**
     * 1kb = 1024byte
     */
    public static final long KB_2_BYTE = 1024L;
    /**
     * 1m = 1024kb
     */
    public static final long MB_2_BYTE = 1024L * KB_2_BYTE;
    /**
     * 1GB = 1024MB
     */
    public static final long GB_2_BYTE = 1024L * MB_2_BYTE;
}
