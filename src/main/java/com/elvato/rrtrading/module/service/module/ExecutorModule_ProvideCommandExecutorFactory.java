/*
 * Wraps an ExecutorModule so Dagger can obtain a CommandExecutor on demand. get() and the static
 * proxy both call provideCommandExecutor and pass the result through Preconditions.checkNotNull,
 * which throws with the given message if the module returns null. create() is a constructor
 * shortcut. Each get() call yields whatever the module returns, here a new executor.
 */
package com.elvato.rrtrading.module.service.module;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExecutorModule_ProvideCommandExecutorFactory implements Factory<CommandExecutor> {
  private final ExecutorModule module;

  public ExecutorModule_ProvideCommandExecutorFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public CommandExecutor get() {
    return Preconditions.checkNotNull(
        module.provideCommandExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ExecutorModule_ProvideCommandExecutorFactory create(ExecutorModule module) {
    return new ExecutorModule_ProvideCommandExecutorFactory(module);
  }

  /** Proxies {@link ExecutorModule#provideCommandExecutor()}. */
  public static CommandExecutor proxyProvideCommandExecutor(ExecutorModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCommandExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
