/*
 * Supplies the test settings of a BaseEnvironment in the same shape as the production class, with
 * test credentials and test hosts; it is not final, so a subclass may override its getters.
 */
package app.config;

import environment.BaseEnvironment;
import kotlin.jvm.internal.Intrinsics;

public class TestEnvironment extends BaseEnvironment {

  public TestEnvironment() {
    super(EnvironmentKeys.testClientId,
        EnvironmentKeys.testClientSecret,
        EnvironmentKeys.testProxyClientId,
        EnvironmentKeys.testProxyClientSecret);

    EnvironmentKeys keys = EnvironmentKeys.instance;
    // Each check names the credential it guards, so a null value fails here rather than later in
    // the base class.
    Intrinsics.checkNotNull(keys.testClientId, "clientId");
    Intrinsics.checkNotNull(keys.testClientSecret, "clientSecret");
    Intrinsics.checkNotNull(keys.testProxyClientId, "proxyClientId");
    Intrinsics.checkNotNull(keys.testProxyClientSecret, "proxyClientSecret");

    // The result is not used.
    EnvironmentKeys.join(new String[]{});
    // Assigned after the initialized fields below, which Java sets right after super(...) returns
    // and before this body continues.
    gatewayUrl = "https://gateway.sampleco-test.example";
    moesifGatewayUrl = "https://https-gateway-sampleco--test-example-3.moesif.net";
    gatewayKey = EnvironmentKeys.join(new String[]{});
  }

  /**
   * Mutable public fields, unlike the three finals, so their getters reflect any later
   * reassignment.
   */
  public String environmentName = "Test";
  public String apiUrl = "https://api.sampleco-test.example";
  public String proxyUrl = "https://https-api-sampleco--test-example-3.moesif.net/";
  public final String sdkKey = EnvironmentKeys.join(new String[]{});
  public final String gatewayUrl;
  public final String moesifGatewayUrl;
  public final String gatewayKey;

  @Override
  public String getProxyUrl() {
    return this.proxyUrl;
  }

  @Override
  public String getMoesifGatewayUrl() {
    return this.moesifGatewayUrl;
  }

  @Override
  public String getApiUrl() {
    return this.apiUrl;
  }

  @Override
  public String getGatewayUrl() {
    return this.gatewayUrl;
  }

  @Override
  public String getSdkKey() {
    return this.sdkKey;
  }

  @Override
  public String getEnvironmentName() {
    return this.environmentName;
  }

  @Override
  public String getGatewayKey() {
    return this.gatewayKey;
  }
}
