/*
 * OkHttp interceptor base that copies each outgoing request into a builder, lets the subclass add
 * headers through addHeaders, and sends the rebuilt request down the chain. A
 * ConnectivityException from addHeaders is logged to the "Api" logger and passed to the error
 * listeners. The request still goes out with any headers added before the throw. Any other
 * exception leaves intercept without sending the request.
 */
package interceptors;

import okhttp3.Interceptor.Chain;

import kotlin.jvm.functions.Function2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import logging.LoggerFactory;

import org.slf4j.Logger;

import connectivity.ConnectivityException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbstractInterceptor implements Interceptor
{
    public abstract void addHeaders(Request.Builder builder) throws IOException;

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // newBuilder starts from a copy, so headers go on the rebuilt request and chain.request()
        // is left as it was.
        Request.Builder builder = chain.request().newBuilder();
        try {
            addHeaders(builder);
        } catch (ConnectivityException e) {
            Logger logger = LoggerFactory.getLogger("Api");
            // The error listeners run only when the logger exists and error logging is enabled.
            if (logger != null && logger.isErrorEnabled()) {
                String concat = "Connectivity Exception while intercepting requests or responses: " + e;
                logger.error(concat, e);
                Iterator<Function2<String, Throwable, kotlin.Unit>> it = LoggerFactory.errorListeners.iterator();
                while (it.hasNext()) {
                    it.next().invoke(concat, e);
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
