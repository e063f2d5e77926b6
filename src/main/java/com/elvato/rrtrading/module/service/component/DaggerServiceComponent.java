/*
 * Builds the object graph that fills injected fields of the command executor, the worker service
 * and the two activities from an ExecutorModule and a ServiceModule. A Builder collects the
 * modules, build() checks them and the constructor runs initialize, after which each inject call
 * hands its target to a private helper that writes each field through the matching members
 * injector. The RestClient is created once per component and shared by every injection, while the
 * DB adapter and the command executor are asked from their modules anew on each injection.
 */
package com.elvato.rrtrading.module.service.component;

import com.syrovex.doubler.rest.RestClient;
import com.elvato.rrtrading.activities.InvoicesActivity;
import com.elvato.rrtrading.activities.InvoicesActivity_MembersInjector;
import com.elvato.rrtrading.activities.OrderStatusActivity;
import com.elvato.rrtrading.activities.OrderStatusActivity_MembersInjector;
import com.elvato.rrtrading.module.service.WorkerService;
import com.elvato.rrtrading.module.service.WorkerService_MembersInjector;
import com.elvato.rrtrading.module.service.executor.CommandExecutorImpl;
import com.elvato.rrtrading.module.service.executor.CommandExecutorImpl_MembersInjector;
import com.elvato.rrtrading.module.service.module.ExecutorModule;
import com.elvato.rrtrading.module.service.module.ExecutorModule_ProvideCommandExecutorFactory;
import com.elvato.rrtrading.module.service.module.ServiceModule;
import com.elvato.rrtrading.module.service.module.ServiceModule_ProvideDoublerDbAdapterFactory;
import com.elvato.rrtrading.module.service.module.ServiceModule_ProvideRestClientFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerServiceComponent implements ServiceComponent {
  /**
   * Wrapped in DoubleCheck, so the first get() calls the module and later calls return that same
   * RestClient for the life of this component.
   */
  private Provider<RestClient> provideRestClientProvider;
  private ServiceModule serviceModule;
  private ExecutorModule executorModule;

  private DaggerServiceComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Must run before any inject call, and relies on build() having already replaced a missing
    // ServiceModule with a default one.
    this.provideRestClientProvider =
        DoubleCheck.provider(ServiceModule_ProvideRestClientFactory.create(builder.serviceModule));
    this.serviceModule = builder.serviceModule;
    this.executorModule = builder.executorModule;
  }

  @Override
  public void inject(CommandExecutorImpl executor) {
    injectCommandExecutorImpl(executor);
  }

  @Override
  public void inject(WorkerService workerService) {
    injectWorkerService(workerService);
  }

  @Override
  public void inject(InvoicesActivity invoicesActivity) {
    injectInvoicesActivity(invoicesActivity);
  }

  @Override
  public void inject(OrderStatusActivity orderStatusActivity) {
    injectOrderStatusActivity(orderStatusActivity);
  }

  private CommandExecutorImpl injectCommandExecutorImpl(CommandExecutorImpl instance) {
    CommandExecutorImpl_MembersInjector.injectMRestClient(instance, provideRestClientProvider.get());
    // The adapter comes straight from the module on every call, not through a cached provider.
    CommandExecutorImpl_MembersInjector.injectMDbAdapter(instance, ServiceModule_ProvideDoublerDbAdapterFactory.proxyProvideDoublerDbAdapter(serviceModule));
    return instance;
  }

  private WorkerService injectWorkerService(WorkerService instance) {
    // The executor is taken from ExecutorModule each time a WorkerService is injected.
    WorkerService_MembersInjector.injectMExecutor(instance, ExecutorModule_ProvideCommandExecutorFactory.proxyProvideCommandExecutor(executorModule));
    return instance;
  }

  private InvoicesActivity injectInvoicesActivity(InvoicesActivity instance) {
    InvoicesActivity_MembersInjector.injectMDbAdapter(instance, ServiceModule_ProvideDoublerDbAdapterFactory.proxyProvideDoublerDbAdapter(serviceModule));
    return instance;
  }

  private OrderStatusActivity injectOrderStatusActivity(OrderStatusActivity instance) {
    OrderStatusActivity_MembersInjector.injectMDbAdapter(instance, ServiceModule_ProvideDoublerDbAdapterFactory.proxyProvideDoublerDbAdapter(serviceModule));
    return instance;
  }

  public static final class Builder {
    private ExecutorModule executorModule;
    private ServiceModule serviceModule;

    private Builder() {
    }

    public ServiceComponent build() {
      // ServiceModule is optional and an unset one is replaced by a default instance, whereas a
      // missing ExecutorModule fails the build with IllegalStateException.
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      if (executorModule == null) {
        throw new IllegalStateException(ExecutorModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerServiceComponent(this);
    }

    public Builder executorModule(ExecutorModule executorModule) {
      // checkNotNull throws NullPointerException on null, so a module can't be cleared by passing
      // null.
      this.executorModule = Preconditions.checkNotNull(executorModule);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }
  }
}
