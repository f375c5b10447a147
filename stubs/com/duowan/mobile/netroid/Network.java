// Stand-in for Netroid in this build.
package com.duowan.mobile.netroid;

public interface Network {
    <T> T performRequest(Request<T> request) throws NetroidError;
}
