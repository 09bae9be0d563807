/*
 * Contract for presenters that attach to and detach from a view.
 */
package com.ixtavan.passport.ui.base;

public interface PDBasePresenter<T> {

    void setView(T view);

    void removeView();
}
