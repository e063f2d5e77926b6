package com.elvato.rrtrading.base;

import rx.subscriptions.CompositeSubscription;

/**
 * Base class of the MVP presenters: keeps the attached view and the subscriptions the presenter
 * starts, which are unsubscribed when the view detaches.
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V mvpView;

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void attachView(V view) {
        mvpView = view;
    }

    /**
     * Unsubscribes everything added so far; the presenter can be attached again afterwards.
     */
    @Override
    public void detachView() {
        compositeSubscription.clear();
        mvpView = null;
    }

    protected V getMvpView() {
        return mvpView;
    }
}
