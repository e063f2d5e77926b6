package com.elvato.rrtrading.base;

/**
 * Base interface for the views of the MVP architecture.
 * <p/>
 * <p/>
 * subclasses can override this and define any methods they wish to expose externally.
 */
public interface MvpView {
    /**
     * Show a retry alert, if data can not be loaded this alert should be show
     */
    void showError();

    /**
     * Show an empty alert, if data would be null this alert should be show
     */
    void showEmpty();
}
