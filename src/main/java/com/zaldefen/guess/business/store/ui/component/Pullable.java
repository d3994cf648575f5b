package com.zaldefen.guess.business.store.ui.component;

/**
 * 实现该接口便具有 下拉刷新功能。。。。。。。
 *
 */

public interface Pullable {
    /**
     * 判断是否可以下拉
     * @return true为可以下拉刷新  false未不可下拉刷新
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     * @return true为可以上拉刷新 false未不可上拉刷新
     */
    boolean canPullUp();
}
