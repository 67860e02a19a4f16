// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a GET request, params in the query.
package com.zhouyou.http.request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url, false);
    }
}
