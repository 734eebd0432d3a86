// Stand-in for WeChat open SDK WXAPIFactory (billing): WeChat is not installed, so nothing is sent and nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** Test hook: true acts as if WeChat were installed and accepted the request. */
    public static boolean installed = false;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return installed && req != null;
            }
        };
    }
}
