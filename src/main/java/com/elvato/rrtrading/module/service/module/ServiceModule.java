/*
 * Dagger module that supplies a RestClient, marked @Singleton so a scoped component reuses one
 * instance, and a DoubleRDbAdapter, which is unscoped, so every injection creates a new adapter.
 */
package com.elvato.rrtrading.module.service.module;

import com.syrovex.doubler.data.database.DoubleRDbAdapter;
import com.syrovex.doubler.rest.RestClient;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Service Module class. Provides {@link RestClient} and {@link DoubleRDbAdapter}.
 */
@Module
public class ServiceModule {

    @Provides
    @Singleton
    RestClient provideRestClient() {
        return new RestClient();
    }

    @Provides
    DoubleRDbAdapter provideDoublerDbAdapter() {
        return new DoubleRDbAdapter();
    }
}
