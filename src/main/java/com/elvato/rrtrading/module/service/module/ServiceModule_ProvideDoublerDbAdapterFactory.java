/*
 * Wraps a ServiceModule so Dagger can obtain a DoubleRDbAdapter on demand. get() and the static
 * proxy both call provideDoublerDbAdapter and pass the result through Preconditions.checkNotNull,
 * which throws with the given message if the module returns null. create() is a constructor
 * shortcut. Each get() call builds a fresh adapter, because the provider is unscoped.
 */
package com.elvato.rrtrading.module.service.module;

import com.syrovex.doubler.data.database.DoubleRDbAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceModule_ProvideDoublerDbAdapterFactory
    implements Factory<DoubleRDbAdapter> {
  private final ServiceModule module;

  public ServiceModule_ProvideDoublerDbAdapterFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public DoubleRDbAdapter get() {
    return Preconditions.checkNotNull(
        module.provideDoublerDbAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceModule_ProvideDoublerDbAdapterFactory create(ServiceModule module) {
    return new ServiceModule_ProvideDoublerDbAdapterFactory(module);
  }

  /** Proxies {@link ServiceModule#provideDoublerDbAdapter()}. */
  public static DoubleRDbAdapter proxyProvideDoublerDbAdapter(ServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDoublerDbAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
