package com.talrovik.shiyi;

/**
 * 自动生成的常量类
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
