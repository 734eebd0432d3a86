// Stand-in for OkGo 2.x PostRequest: a form POST.
package com.lzy.okgo.request;

public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }
}
