/*
 * Dagger MembersInjector that fills OrderStatusActivity's @Inject mDbAdapter field. injectMembers
 * takes one instance from the provider and hands it to the static helper, which writes the
 * package-private field directly.
 */
package com.elvato.rrtrading.activities;

import com.syrovex.doubler.data.database.DoubleRDbAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * {@link MembersInjector} implementation for {@link OrderStatusActivity}.
 */
public final class OrderStatusActivity_MembersInjector
    implements MembersInjector<OrderStatusActivity> {

  private final Provider<DoubleRDbAdapter> mDbAdapterProvider;

  public OrderStatusActivity_MembersInjector(
      Provider<DoubleRDbAdapter> mDbAdapterProvider) {
    this.mDbAdapterProvider = mDbAdapterProvider;
  }

  public static MembersInjector<OrderStatusActivity> create(
      Provider<DoubleRDbAdapter> mDbAdapterProvider) {
    return new OrderStatusActivity_MembersInjector(mDbAdapterProvider);
  }

  @Override
  public void injectMembers(OrderStatusActivity instance) {
    // get() is called on every injection, so whether activities share one adapter depends on the
    // provider's binding.
    injectMDbAdapter(instance, mDbAdapterProvider.get());
  }

  public static void injectMDbAdapter(
      OrderStatusActivity instance, DoubleRDbAdapter mDbAdapter) {
    instance.mDbAdapter = mDbAdapter;
  }
}
