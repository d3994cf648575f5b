/*
 * Drives the store's server calls. Each public method builds one protocol process, sets its inputs
 * and runs it with a ResponseListener. When the response arrives, the method turns the process
 * status into an OperErrorCode through ProcessStatus and hands the outcome to the caller's
 * EventListener through fireEvent or fireStatusEvent from BaseLogic. Results travel back inside
 * GoodsEventArgs, and the constructor chosen for each call decides which field the listener can
 * read. initStoreHomeData chains two goods queries, starting the second only after the first
 * succeeds, and merges both lists into one MultiGoods.
 */
package com.zaldefen.guess.business.store.logic;

import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.module.MultiGoods;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.business.store.logic.event.GoodsEventArgs;
import com.zaldefen.guess.business.store.protocol.GetAutoLoginUrlProcess;
import com.zaldefen.guess.business.store.protocol.GetDiamondInfoProcess;
import com.zaldefen.guess.business.store.protocol.GetGoodsProcess;
import com.zaldefen.guess.business.store.protocol.ShoppingBeansProcess;
import com.zaldefen.guess.business.store.protocol.ShoppingDiamondProcess;
import com.zaldefen.guess.business.store.protocol.ShoppingGoodsProcess;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.logic.BaseLogic;
import com.zaldefen.guess.framework.protocol.ResponseListener;
import com.zaldefen.guess.framework.util.Logger;

/**
 * 购物流程逻辑
 */
public class ShoppingLogic extends BaseLogic {

    private static Logger logger = new Logger("com.ZaldeFen.business.logic.ShoppingLogic");
    /**
     * Set to a fresh MultiGoods on each initStoreHomeData call, but the callbacks fill their own
     * captured copy, so a later call replacing this field does not change what an earlier request
     * delivers.
     */
    private MultiGoods multiGoods;

    /**
     * 获取商品列表
     *
     * @param goods    商品
     * @param listener 监听者
     */
    public void getGoodsList(Goods goods, final EventListener listener) {
        // A new process is made per call and kept final so the anonymous callback can read its
        // status and list once the response arrives.
        final GetGoodsProcess process = new GetGoodsProcess();
        process.setGoods(goods);
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                // Each response produces one event, success or not; on failure the list is the one
                // the process started with, empty unless a successful response filled it.
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                logger.d("GetGoodsProcess" + errCode);
                GoodsEventArgs goodsEventArgs = new GoodsEventArgs(errCode, process.getGoodsList());
                fireEvent(listener, goodsEventArgs);
            }
        });
    }

    /**
     * 商品购买
     *
     * @param goods    购买的商品
     * @param listener 监听者
     */
    public void shoppingGoods(Goods goods, final EventListener listener) {
        final ShoppingGoodsProcess process = new ShoppingGoodsProcess();
        process.setGoods(goods);
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                logger.d("ShoppingGoodsProcess" + errCode);
                // A purchase reports only its status code, and no data from the response is passed
                // on.
                fireStatusEvent(listener, errCode);
            }
        });
    }

    /**
     * 初始化商城数据
     *
     * @param flag     价格类型
     * @param listener 监听者
     */
    public void initStoreHomeData(final int flag, final EventListener listener) {
        // The local copy, not the field, is what the nested callbacks fill and deliver.
        final MultiGoods currentGoods = new MultiGoods();
        multiGoods = currentGoods;
        final Goods pagerGoods = new Goods();
        // The first query uses query type 1 with page size 10, and its result becomes the pager
        // list; the numeric query types are sent as they are in query_type.
        pagerGoods.setSize(10);
        pagerGoods.setQueryType(1);
        pagerGoods.setPriceType(flag);
        final GetGoodsProcess process = new GetGoodsProcess();
        process.setGoods(pagerGoods);
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                // If the first request fails, the listener gets an event with that error code.
                if (errCode == OperErrorCode.Success) {
                    currentGoods.setPagerGoodsList(process.getGoodsList());
                    Goods listGoods = new Goods();
                    listGoods.setPriceType(flag);
                    listGoods.setSize(10);
                    listGoods.setQueryType(2);
                    // The second query (query type 2, same price type and size) is issued only
                    // from inside the first callback, so the two requests never overlap and the
                    // pager list is already set when the second callback reads it.
                    getGoodsList(listGoods, new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            GoodsEventArgs goodsEventArgs = (GoodsEventArgs) args;
                            // An event goes out when the second query succeeds, or when it fails
                            // but the first query returned at least one item. For example, 3 pager
                            // items and a failed list query still fire an event carrying the
                            // failure code, while 0 pager items and a failed list query fire
                            // nothing.
                            if (goodsEventArgs.getErrCode() == OperErrorCode.Success || currentGoods.getPagerGoodsList().size() > 0) {
                                currentGoods.setListGoodsList(goodsEventArgs.getGoodsList());
                                // The event is rebuilt around the shared MultiGoods, so the
                                // listener receives both lists in one object rather than the raw
                                // second list.
                                goodsEventArgs = new GoodsEventArgs(goodsEventArgs.getErrCode(), currentGoods);
                                logger.d("MutilStoreProcess" + goodsEventArgs.getErrCode());
                                fireEvent(listener, goodsEventArgs);
                            }
                        }
                    });
                } else {
                    fireEvent(listener, new GoodsEventArgs(errCode));
                }
            }
        });
    }

    /**
     * 钻石兑换金币
     *
     * @param payDiamondNum 兑换的钻石数量
     * @param listener      监听者
     */
    public void shoppingBeans(int payDiamondNum, final EventListener listener) {
        final ShoppingBeansProcess process = new ShoppingBeansProcess();
        process.setPayDiamondNum(payDiamondNum);
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                // Only a success status produces an event; any other status returns without
                // notifying the listener.
                if (errCode == OperErrorCode.Success) {
                    logger.d("ShoppingBeansProcess" + errCode);
                    fireStatusEvent(listener, errCode);
                }
            }
        });
    }

    /**
     * 购买钻石
     *
     * @param diamondId  diamondId从getDiamondPriceList
     * @param payEncrypt 密钥字符串
     * @param listener   监听者
     */
    public void shoppingDiamonds(final String diamondId, String payEncrypt, final EventListener listener) {
        final ShoppingDiamondProcess process = new ShoppingDiamondProcess();
        process.setDiamondId(diamondId);
        process.setPayEncrypt(payEncrypt);
        process.run(new ResponseListener() {
            @Override
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                // As with the beans exchange, only success reaches the listener.
                if (errCode == OperErrorCode.Success) {
                    logger.d("ShoppingBeansProcess" + errCode);
                    fireStatusEvent(listener, errCode);
                }

            }
        });
    }

    /**
     * 获取钻石的价格列表
     *
     * @param listener 监听者
     */
    public void getDiamondPriceList(final EventListener listener) {
        final GetDiamondInfoProcess process = new GetDiamondInfoProcess();
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                logger.d("GetGoodsProcess" + errCode);
                // The price list is set through a setter because no constructor takes it; on
                // failure it is the list the process started with.
                GoodsEventArgs goodsEventArgs = new GoodsEventArgs(errCode);
                goodsEventArgs.setDiamondPriceList(process.getDiamondPriceList());
                fireEvent(listener, goodsEventArgs);
            }
        });
    }

    /**
     * 获取兑吧的URL
     *
     * @param listener 监听者
     */
    public void getAutoLoginUrl(final EventListener listener) {
        final GetAutoLoginUrlProcess process = new GetAutoLoginUrlProcess();
        process.run(new ResponseListener() {
            public void onResponse(String eventId) {
                OperErrorCode errCode = ProcessStatus.convertFromStatus(process.getStatus());
                logger.d("GetGoodsProcess" + errCode);
                // Uses the String constructor, so only getAutoLoginUrl is filled; it is null when
                // result_code was not 0.
                GoodsEventArgs goodsEventArgs = new GoodsEventArgs(errCode, process.getAutoLoginUrl());
                fireEvent(listener, goodsEventArgs);
            }
        });
    }

    /**
     * Returns a new ShoppingLogic on every create call, so instances made by the factory do not
     * share a multiGoods field.
     */
    public static class Factory implements BaseLogic.Factory {
        @Override
        public BaseLogic create() {
            return new ShoppingLogic();
        }
    }
}
