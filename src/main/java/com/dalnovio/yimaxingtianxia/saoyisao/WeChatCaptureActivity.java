/*
 * Declares an empty Activity subclass with no members of its own.
 */
package com.dalnovio.yimaxingtianxia.saoyisao;

import android.app.Activity;

public class WeChatCaptureActivity extends Activity {
}
