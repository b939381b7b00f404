/*
 * Interceptor that adds one application-id header, fixed at construction, to every request.
 */
package interceptors;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;

public final class MoesifApplicationIdInterceptor extends AbstractInterceptor
{
    public final String applicationId;

    public MoesifApplicationIdInterceptor(String applicationId) {
        // Throws at construction when given null, so addHeaders never adds a null value.
        Intrinsics.checkNotNullParameter(applicationId, "applicationId");
        this.applicationId = applicationId;
    }

    @Override
    public void addHeaders(Request.Builder builder) {
        builder.addHeader("X-Moesif-Application-Id", this.applicationId);
    }
}
