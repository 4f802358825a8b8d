/*
 * Builds HTTP request factories with a 10-second connect timeout and a 15-minute read timeout. A
 * RestTemplate bean uses such a factory without SSL. Outside the test profile, a
 * RestClientCustomizer puts one that carries the "just" SSL bundle on each RestClient builder it
 * customizes.
 */
package de.braretix.onx.common.business;

import java.time.Duration;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.http.client.ClientHttpRequestFactoryBuilder;
import org.springframework.boot.http.client.HttpClientSettings;
import org.springframework.boot.ssl.SslBundles;
import org.springframework.boot.restclient.RestClientCustomizer;
import org.springframework.boot.restclient.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestClientConfiguration
{

  private static final Duration CONNECTION_TIMEOUT_SECONDS = Duration.ofSeconds(10);
  private static final Duration READ_TIMEOUT_MINUTES = Duration.ofMinutes(15);

  @Bean
  public RestTemplate defaultRestTemplate()
  {
    // Null means this factory gets no SSL bundle, only the timeouts.
    return new RestTemplateBuilder().requestFactory(() -> defaultRequestFactory(null))
                                    .build();
  }

  @Bean
  @Profile("!test")
  public RestClientCustomizer sslRestClientCustomizer(final SslBundles sslBundles)
  {
    return restClientBuilder -> {
      // This replaces any request factory the builder already had.
      restClientBuilder.requestFactory(defaultRequestFactory(sslBundles));
    };
  }

  private static ClientHttpRequestFactory defaultRequestFactory(final @Nullable SslBundles sslBundles)
  {
    HttpClientSettings factorySettings = HttpClientSettings.defaults()
                                                                                       .withConnectTimeout(
                                                                                           CONNECTION_TIMEOUT_SECONDS)
                                                                                       .withReadTimeout(
                                                                                           READ_TIMEOUT_MINUTES);
    if (sslBundles != null) {
      // getBundle throws if no bundle named just is configured, so the customizer fails when it is
      // applied.
      factorySettings = factorySettings.withSslBundle(sslBundles.getBundle("just"));
    }
    // detect() picks a client implementation from the HTTP libraries on the classpath.
    return ClientHttpRequestFactoryBuilder.detect()
                                          .build(factorySettings);
  }


}
