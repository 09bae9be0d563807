/*
 * Views receive a presenter and show or hide a loading state.
 */
package com.ixtavan.passport.ui.base;

public interface PDBaseView<T> {

    void setPresenter(T presenter);

    void showLoading();

    void hideLoading();
}
