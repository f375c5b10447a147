// Stand-in for Netroid in this build: the Apache HttpClient stack for old Android; here it sends through HttpURLConnection too.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {

    public HttpClientStack(String userAgent) {
        super(userAgent);
    }
}
