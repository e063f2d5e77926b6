/*
 * Dagger-generated injector that assigns a DoubleRDbAdapter, taken from its provider, to
 * InvoicesActivity's package-visible mDbAdapter field.
 */
package com.elvato.rrtrading.activities;

import com.syrovex.doubler.data.database.DoubleRDbAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InvoicesActivity_MembersInjector implements MembersInjector<InvoicesActivity> {
    private final Provider<DoubleRDbAdapter> mDbAdapterProvider;

    public InvoicesActivity_MembersInjector(Provider<DoubleRDbAdapter> mDbAdapterProvider) {
        this.mDbAdapterProvider = mDbAdapterProvider;
    }

    public static MembersInjector<InvoicesActivity> create(Provider<DoubleRDbAdapter> mDbAdapterProvider) {
        return new InvoicesActivity_MembersInjector(mDbAdapterProvider);
    }

    @Override
    public void injectMembers(InvoicesActivity instance) {
        // Every injection calls provider.get(), so the provider's scope decides whether activities
        // share one adapter.
        injectMDbAdapter(instance, mDbAdapterProvider.get());
    }

    public static void injectMDbAdapter(InvoicesActivity instance, DoubleRDbAdapter mDbAdapter) {
        instance.mDbAdapter = mDbAdapter;
    }
}
