/*
 * Dagger module that keeps the Context passed to its constructor and hands it to every
 * CommandExecutorImpl it creates.
 */
package com.elvato.rrtrading.module.service.module;

import android.content.Context;

import com.elvato.rrtrading.module.service.executor.CommandExecutor;
import com.elvato.rrtrading.module.service.executor.CommandExecutorImpl;

import dagger.Module;
import dagger.Provides;

/**
 * Executor Module class. Provides {@link CommandExecutor}.
 */
@Module
public class ExecutorModule {

    private Context mContext;

    public ExecutorModule(Context context) {
        mContext = context;
    }

    /**
     * Unscoped, so each request builds a new executor, and every executor shares the one Context.
     */
    @Provides
    CommandExecutor provideCommandExecutor() {
        return new CommandExecutorImpl(mContext);
    }
}
