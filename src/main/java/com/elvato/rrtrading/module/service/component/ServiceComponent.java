/*
 * Declares the four injection targets of the singleton-scoped graph built from ExecutorModule and
 * ServiceModule; each inject overload fills the @Inject fields of an already created object rather
 * than creating one.
 */
package com.elvato.rrtrading.module.service.component;

import com.elvato.rrtrading.activities.InvoicesActivity;
import com.elvato.rrtrading.activities.OrderStatusActivity;
import com.elvato.rrtrading.module.service.WorkerService;
import com.elvato.rrtrading.module.service.executor.CommandExecutorImpl;
import com.elvato.rrtrading.module.service.module.ExecutorModule;
import com.elvato.rrtrading.module.service.module.ServiceModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ExecutorModule.class, ServiceModule.class})
public interface ServiceComponent {

    void inject(CommandExecutorImpl commandExecutor);

    void inject(WorkerService workerService);

    void inject(InvoicesActivity invoicesActivity);

    void inject(OrderStatusActivity orderStatusActivity);
}
