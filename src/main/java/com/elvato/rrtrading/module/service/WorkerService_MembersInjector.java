/*
 * Sets WorkerService's package-private mExecutor field from a Provider, so the service can be
 * filled after the system constructs it. injectMembers asks the provider for an executor on each
 * call and delegates to the static injectMExecutor. That static method can also be called directly
 * with an executor that is already built.
 */
package com.elvato.rrtrading.module.service;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkerService_MembersInjector implements MembersInjector<WorkerService> {
  private final Provider<CommandExecutor> mExecutorProvider;

  public WorkerService_MembersInjector(Provider<CommandExecutor> mExecutorProvider) {  
    this.mExecutorProvider = mExecutorProvider;
  }

  public static MembersInjector<WorkerService> create(Provider<CommandExecutor> mExecutorProvider) {  
      return new WorkerService_MembersInjector(mExecutorProvider);
  }

  @Override
  public void injectMembers(WorkerService instance) {  
    injectMExecutor(instance, mExecutorProvider.get());
  }

  public static void injectMExecutor(WorkerService instance, CommandExecutor mExecutor) {  
    instance.mExecutor = mExecutor;
  }
}
