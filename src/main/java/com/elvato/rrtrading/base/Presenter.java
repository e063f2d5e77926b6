package com.elvato.rrtrading.base;

/**
 * This our base class of MVP architecture presenter components
 * <p/>
 * <p/>
 * Presenters, part of the MVP (Model View Presenter) pattern, are in charge of
 * keeping the View (see MVPView) as dumb as possible.
 */
public interface Presenter<V extends MvpView> {
    /**
     * Pairs with detachView. V must be an MvpView, which gives access to showError and showEmpty.
     */
    void attachView(V view);

    void detachView();
}
