/*
 * Carries the result of one store call to a listener: the status code held by StatusEventArgs plus
 * a payload. Each constructor fills at most one payload field, and the diamond price list is added
 * afterwards by its setter. Fields that are not set stay null, so a listener must read the getter
 * that matches the call it made.
 */
package com.zaldefen.guess.business.store.logic.event;

import com.zaldefen.guess.business.common.module.DiamondPrice;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.module.MultiGoods;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.List;

/**
 * 商品事件
 */
public class GoodsEventArgs extends StatusEventArgs {

    private List<Goods> goodsList;
    private MultiGoods multiGoods;
    private String autoLoginUrl;
    private List<DiamondPrice> diamondPriceList;


    /**
     * 道具商品基本属性
     *
     * @param errCode 错误码
     */
    public GoodsEventArgs(OperErrorCode errCode) {
        // The status-only form, used for failures and for results that are added later through
        // setDiamondPriceList.
        super(errCode);
    }

    /**
     * @param errCode   错误码
     * @param goodsList 商品列表
     */
    public GoodsEventArgs(OperErrorCode errCode, List<Goods> goodsList) {
        super(errCode);
        this.goodsList = goodsList;
    }

    /**
     * @param errorCode  错误码
     * @param multiGoods 多种类别道具列表
     */
    public GoodsEventArgs(OperErrorCode errorCode, MultiGoods multiGoods) {
        // Passing a bare null as the second argument would not compile, because it is ambiguous
        // between the List, MultiGoods and String overloads.
        super(errorCode);
        this.multiGoods = multiGoods;
    }

    /**
     * @param errorCode     错误码
     * @param autoLoginUrl  兑吧网址
     */
    public GoodsEventArgs(OperErrorCode errorCode, String autoLoginUrl) {
        super(errorCode);
        this.autoLoginUrl = autoLoginUrl;

    }

    /**
     * Delegates unchanged to StatusEventArgs.
     */
    @Override
    public OperErrorCode getErrCode() {
        return super.getErrCode();
    }

    /**
     * 商品列表
     *
     * @return 返回goodsList列表
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }


    /**
     * 获取MultiGoods
     *
     * @return 返回MultiGoods商品列表
     */
    public MultiGoods getMultiGoods() {
        return multiGoods;
    }

    /**
     * 获取兑吧网址
     *
     * @return 返回免登录网址
     */
    public String getAutoLoginUrl() {
        return autoLoginUrl;
    }

    /**
     * 获取DiamondPrice
     *
     * @return 返回钻石价钱列表
     */
    public List<DiamondPrice> getDiamondPriceList() {
        return diamondPriceList;
    }

    /**
     * The only payload that can be set after construction; getDiamondPriceList returns null until
     * it is called.
     */
    public void setDiamondPriceList(List<DiamondPrice> diamondPriceList) {
        this.diamondPriceList = diamondPriceList;
    }
}
