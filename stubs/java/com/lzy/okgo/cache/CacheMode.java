// Stand-in for com.lzy.okgo.cache.CacheMode of the OkGo/OkServer libraries (not served here): how a request uses the response cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** No own cache (OkHttp's HTTP cache, if the client has one, still applies). */
    DEFAULT,
    /** Never read or write the cache. */
    NO_CACHE,
    /** Ask the network; when that fails, answer from the cache if there is an entry. */
    REQUEST_FAILED_READ_CACHE,
    /** Answer from the cache if there is a valid entry, otherwise ask the network. */
    IF_NONE_CACHE_REQUEST,
    /** Answer from the cache first (if any), then ask the network as well. */
    FIRST_CACHE_THEN_REQUEST
}
