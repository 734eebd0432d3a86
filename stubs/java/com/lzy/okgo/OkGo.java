// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo): form POSTs handed on to okhttp3; cancelTag cancels the calls tagged so.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private static OkHttpClient client;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void cancelTag(Object tag) {
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Builds a plain OkHttpClient on first use, whereas OkGo builds its client with its own
     * settings.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
