package app.config;

import intrinsics.KotlinIntrinsics;

public final class EnvironmentKeys {
    public static final EnvironmentKeys instance = new EnvironmentKeys();
    public static final String prodClientId = KotlinIntrinsics.join(new String[]{});
    public static final String prodClientSecret = KotlinIntrinsics.join(new String[]{});
    public static final String testClientId = KotlinIntrinsics.join(new String[]{});
    public static final String testClientSecret = KotlinIntrinsics.join(new String[]{});
    public static final String prodProxyClientId = KotlinIntrinsics.join(new String[]{});
    public static final String prodProxyClientSecret = KotlinIntrinsics.join(new String[]{});
    public static final String testProxyClientId = KotlinIntrinsics.join(new String[]{});
    public static final String testProxyClientSecret = KotlinIntrinsics.join(new String[]{});
}
