/*
 * Writes RestClient and DoubleRDbAdapter into the package-visible fields of a CommandExecutorImpl.
 * injectMembers pulls a value from each provider per call and assigns it, while the static setters
 * let a caller supply values directly, as the component does.
 */
package com.elvato.rrtrading.module.service.executor;

import com.syrovex.doubler.data.database.DoubleRDbAdapter;
import com.syrovex.doubler.rest.RestClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommandExecutorImpl_MembersInjector implements MembersInjector<CommandExecutorImpl> {
  private final Provider<RestClient> mRestClientProvider;
  private final Provider<DoubleRDbAdapter> mDbAdapterProvider;

  public CommandExecutorImpl_MembersInjector(Provider<RestClient> mRestClientProvider, Provider<DoubleRDbAdapter> mDbAdapterProvider) {
    this.mRestClientProvider = mRestClientProvider;
    this.mDbAdapterProvider = mDbAdapterProvider;
  }

  public static MembersInjector<CommandExecutorImpl> create(Provider<RestClient> mRestClientProvider, Provider<DoubleRDbAdapter> mDbAdapterProvider) {
    return new CommandExecutorImpl_MembersInjector(mRestClientProvider, mDbAdapterProvider);
  }

  @Override
  public void injectMembers(CommandExecutorImpl instance) {
    // The rest client is set before the adapter, and each assignment overwrites whatever the field
    // held.
    injectMRestClient(instance, mRestClientProvider.get());
    injectMDbAdapter(instance, mDbAdapterProvider.get());
  }

  public static void injectMRestClient(CommandExecutorImpl instance, RestClient mRestClient) {
    instance.mRestClient = mRestClient;
  }

  public static void injectMDbAdapter(CommandExecutorImpl instance, DoubleRDbAdapter mDbAdapter) {
    instance.mDbAdapter = mDbAdapter;
  }
}
