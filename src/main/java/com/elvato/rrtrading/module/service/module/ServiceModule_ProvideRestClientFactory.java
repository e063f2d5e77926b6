package com.elvato.rrtrading.module.service.module;

import com.syrovex.doubler.rest.RestClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory. get() calls the module each time; the component wraps it in DoubleCheck, which
 * makes the RestClient a singleton.
 */
public final class ServiceModule_ProvideRestClientFactory implements Factory<RestClient> {
  private final ServiceModule module;

  public ServiceModule_ProvideRestClientFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public RestClient get() {
    return Preconditions.checkNotNull(
        module.provideRestClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideRestClientFactory create(ServiceModule module) {
    return new ServiceModule_ProvideRestClientFactory(module);
  }

  /** Proxies {@link ServiceModule#provideRestClient()}. */
  public static RestClient proxyProvideRestClient(ServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRestClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
