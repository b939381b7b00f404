package interceptors;

import httpchain.Chain;

import functions.ErrorListener;

import intrinsics.KotlinIntrinsics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import logging.LoggerFactory;

import org.slf4j.Logger;

import connectivity.ConnectivityException;

import http.Interceptor;
import http.Request;
import http.Response;

public abstract class AbstractInterceptor implements Interceptor
{
    public abstract void addHeaders(Request.Builder builder);

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // Builds a copy of the incoming request so subclasses only add headers through the
        // builder.
        Request.Builder builder = new Request.Builder(chain.request);
        try {
            addHeaders(builder);
        } catch (ConnectivityException e) {
            Logger logger = LoggerFactory.getLogger("Api");
            // Listeners are notified only when error logging is enabled, so with logging off the
            // failure is silent.
            if (logger != null && logger.isErrorEnabled()) {
                String concat = KotlinIntrinsics.concat("Connectivity Exception while intercepting requests or responses: ", e);
                logger.error(concat, e);
                Iterator<ErrorListener> it = ((ArrayList<ErrorListener>) LoggerFactory.listeners).iterator();
                while (it.hasNext()) {
                    it.next().invoke(concat, e);
                }
            }
        }
        return chain.proceed(builder.b());
    }
}
