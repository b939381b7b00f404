/*
 * Supplies the production settings of a BaseEnvironment: the constructor hands the client and
 * proxy credentials to the base class, checks them for null, then fills the final gateway fields,
 * and each getter returns one field unchanged.
 */
package app.config;

import environment.BaseEnvironment;
import kotlin.jvm.internal.Intrinsics;

public final class ProdEnvironment extends BaseEnvironment {

  public ProdEnvironment() {
    super(EnvironmentKeys.prodClientId,
        EnvironmentKeys.prodClientSecret,
        EnvironmentKeys.prodProxyClientId,
        EnvironmentKeys.prodProxyClientSecret);

    EnvironmentKeys keys = EnvironmentKeys.instance;
    // Throws with the given label if a credential is null; the static fields are only read through
    // the instance reference.
    Intrinsics.checkNotNull(keys.prodClientId, "clientId");
    Intrinsics.checkNotNull(keys.prodClientSecret, "clientSecret");
    Intrinsics.checkNotNull(keys.prodProxyClientId, "proxyClientId");
    Intrinsics.checkNotNull(keys.prodProxyClientSecret, "proxyClientSecret");

    // The result is not used.
    EnvironmentKeys.join(new String[]{});
    // These three finals have no initializer, so each must be assigned exactly once here; fields
    // with initializers below were already set when super(...) returned.
    gatewayUrl = "https://gateway.sampleco.example";
    moesifGatewayUrl = "https://https-gateway-sampleco-example-3.moesif.net";
    gatewayKey = EnvironmentKeys.join(new String[]{});
  }

  /**
   * Public and non-final, so other code may reassign these and the getters return the new values.
   */
  public String environmentName = "Prod";
  public String apiUrl = "https://api.sampleco.example";
  public String proxyUrl = "https://https-api-sampleco-example-3.moesif.net/";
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
