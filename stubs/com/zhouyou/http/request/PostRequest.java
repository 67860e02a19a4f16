// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a POST request, params as a form body.
package com.zhouyou.http.request;

public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url, true);
    }
}
