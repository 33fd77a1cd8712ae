/*
 * Declares one filter step that takes a request, a response and their FilterChain.
 */
package com.wh.tlbfb.qv.ui.base.impl

import com.wh.tlbfb.qv.protocol.base.FilterChain

interface IBaseFilter<T,R>{
    fun doFilter(request:T, response:R, filterChain:FilterChain<T,R>)
}
