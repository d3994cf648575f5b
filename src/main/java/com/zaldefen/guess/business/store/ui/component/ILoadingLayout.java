/*
 * Contract for a pull-to-refresh indicator that holds a refresh State, follows pull distance and
 * reports its content size.
 */
package com.zaldefen.guess.business.store.ui.component;

public interface ILoadingLayout {

    enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
    }

    void setState(State state);

    State getState();

    void onPull(float distance);

    int getContentSize();
}
