/*
 * Base activity giving each subclass a log tag from its runtime class name.
 */
package com.lordavio.linews.activity;

import android.app.Activity;

/**
 * 应用基类
 */
public abstract class AbstractActivity extends Activity
{

	protected final String TAG = this.getClass().getSimpleName();

}
