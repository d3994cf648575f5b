/*
 * Shows a store screen: a header with an auto-rotating goods carousel and the user's bean and
 * diamond balances, above a two-column goods grid that can load more pages. Goods, balances and
 * diamond prices are requested from ShoppingLogic and UserLogic through LogicFactory, and event
 * listeners copy the results into the lists the adapters read. A ScheduledExecutorService started
 * in onStart advances the carousel through a Handler, and it is stopped in onStop and while the
 * user drags the pager. Tapping goods opens a purchase popup that checks the balance shown on
 * screen. Tapping a balance opens a window that exchanges diamonds for beans or starts a diamond
 * payment.
 */
package com.zaldefen.guess.business.store.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.DiamondPrice;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.util.StoreWebUtil;
import com.zaldefen.guess.business.store.logic.ShoppingLogic;
import com.zaldefen.guess.business.store.logic.event.GoodsEventArgs;
import com.zaldefen.guess.business.store.ui.component.PullGridViewWithHandF;
import com.zaldefen.guess.business.store.ui.component.PullToRefreshLayout;
import com.zaldefen.guess.business.store.ui.component.RoundCornerImageView;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.business.user.ui.UserAddressListActivity;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商城页面碎片
 */
public class StoreHomeFragment extends BaseFragment {
    private static final int SOURCE_VIEWPAGER = 0;
    private static final int SOURCE_LISTVIEW = 1;
    /**
     * Used only to show amounts: exchanging 5 diamonds is announced as 5 * 1000 = 5000 beans in
     * the confirmation dialog and the success toast.
     */
    private static final int DIAMOND_BEANS_RATE = 1000;//1钻石=1000金豆
    private ViewPager mStoreHomePager;
    private LinearLayout mDotsLayout;
    /**
     * Both balance views are written only by mAssetHandler, and their text is later read back with
     * Integer.parseInt for purchase checks, so they must hold plain integers.
     */
    private TextView mUserBeansNum;
    private TextView mUserDiamondNum;
    private PullGridViewWithHandF mStoreHomeGridView;
    private LinearLayout mUserBeansLayout;
    private LinearLayout mUserDiamondLayout;
    /**
     * Holds the most recently opened purchase popup; the popup's own dismiss click and buy button
     * go through this field, and onStop dismisses whatever it points to.
     */
    private ShoppingPopupWindow mStoreHomeShoppingWindow;
    /**
     * A shut-down executor cannot be scheduled again, so a new one is created in onStart and on
     * every touch release.
     */
    private ScheduledExecutorService scheduledExecutorService;//执行定时任务
    private StoreListAdapter mStoreGoodsListAdapter;//商品列表适配器
    private StoreGoodsPageAdapter mStoreGoodsPageAdapter;//商品轮播页适配器
    /**
     * For n carousel goods this holds n + 2 views: index 0 repeats the last good, 1..n are the
     * goods in order, and n + 1 repeats the first. With three goods it reads [g3, g1, g2, g3, g1],
     * which lets swipes wrap around.
     */
    private List<ImageView> mPageImageViews = new ArrayList<>();//轮播页视图集合
    private View mStoreHomeHeaderView;
    /**
     * Pager index of the visible carousel page; it starts at 1 because index 0 is the leading
     * copy, and both onPageSelected and ScrollTask write it.
     */
    private int currentItem = 1;//当前轮播项
    /**
     * One dot per carousel good; the dot for pager page p is at index p - 1.
     */
    private List<ImageView> mStoreHomeDots = new ArrayList<>();
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so messages posted
     * by ScrollTask from the executor thread change the pager on that thread.
     */
    private Handler mViewPagerHandler = new Handler() {//处理轮播效果
        @Override
        public void handleMessage(Message msg) {
            mStoreHomePager.setCurrentItem(currentItem, true);//设置当前轮播内容
        }
    };
    private List<Goods> mViewPagerGoodsList = new ArrayList<>();//轮播商品数据集
    private List<Goods> mListViewGoodsList = new ArrayList<>();//列表商品数据集
    /**
     * Read from the "flag" argument in onCreateView; it chooses the price type of load-more
     * queries, the price prefix, and which balance a purchase is checked against.
     */
    private int mFlag = 0;//0：兑金豆初始化1：兑华币初始化
    /**
     * Receives the User posted by getUserAsset and writes both balances as text.
     */
    private Handler mAssetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            User user = (User) msg.obj;
            //获取兑钻、金豆
            mUserDiamondNum.setText(user.getDiamondBalance() + "");
            mUserBeansNum.setText(user.getScoreBalance() + "");
        }
    };//获取用户资产
    /**
     * Set from the chosen price entry just before a diamond payment starts; shoppingDiamond also
     * multiplies it by 10 for its success toast.
     */
    private int consumeResource = 0;//消费的钻石
    /**
     * Page size sent with each load-more query.
     */
    private int mQuerySize = 10;//商品数据加载每页的数量
    /**
     * Set by the header click handlers before a RechargeWindow is built, because both its
     * constructor and its onClick branch on it.
     */
    private int payWayType = 0;//0：虚拟币充值1：充值钻石
    /**
     * Stays null until getDiamondPriceList succeeds; RechargeWindow uses entries 0, 1 and 2 and
     * only when at least three are present.
     */
    private List<DiamondPrice> diamondPriceList;//兑钻价格集合
    /**
     * Set together with consumeResource when a diamond tier is chosen, then sent to the payment
     * screen and to shoppingDiamonds.
     */
    private String diamondId;//充值钻石的id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires fragment arguments; Bundle.getInt returns 0 when "flag" is absent, so a missing
        // flag means bean mode.
        mFlag = getArguments().getInt("flag");
        View view = inflater.inflate(R.layout.fragment_store_home, container, false);
        mStoreHomeGridView = (PullGridViewWithHandF) view.findViewById(R.id.store_home_product_list);
        // Inflated on its own because it is attached to the grid with addHeaderView below and
        // scrolls with the goods.
        mStoreHomeHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_store_home_list_header, null);
        mStoreHomePager = (ViewPager) mStoreHomeHeaderView.findViewById(R.id.store_home_viewpager);
        mDotsLayout = (LinearLayout) mStoreHomeHeaderView.findViewById(R.id.store_home_dots);
        mUserBeansNum = (TextView) mStoreHomeHeaderView.findViewById(R.id.store_home_beans_num);
        mUserDiamondNum = (TextView) mStoreHomeHeaderView.findViewById(R.id.store_home_diamond_num);
        mUserBeansLayout = (LinearLayout) mStoreHomeHeaderView.findViewById(R.id.store_home_beans_layout);
        mUserDiamondLayout = (LinearLayout) mStoreHomeHeaderView.findViewById(R.id.store_home_diamond_layout);
        //点击金豆按钮
        mUserBeansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the window is constructed, since the constructor decides from
                // it whether to fill in diamond prices.
                payWayType = 0;//兑换金豆
                //设置背景透明度
                setParentBG(0.5f);
                //实例化兑换窗口
                RechargeWindow rechargeWindow = new RechargeWindow(getActivity(), R.layout.layout_store_recharge_pop, mStoreHomeGridView);
                // The popup's top edge lands one fifth of the grid's height below the grid's top:
                // for a 1000 px grid the y offset is -1000 + 200, so the window starts 200 px down
                // and, at 3/4 height, ends at 950 px.
                rechargeWindow.showAsDropDown(mStoreHomeGridView, mStoreHomeGridView.getWidth(), -mStoreHomeGridView.getHeight() + mStoreHomeGridView.getHeight() / 5);
            }
        });
        //点击兑钻按钮
        mUserDiamondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWayType = 1;//兑换钻石
                //设置背景透明度
                setParentBG(0.5f);
                //实例化兑换窗口
                RechargeWindow rechargeWindow = new RechargeWindow(getActivity(), R.layout.layout_store_recharge_diamond, mStoreHomeGridView);
                rechargeWindow.showAsDropDown(mStoreHomeGridView, mStoreHomeGridView.getWidth(), -mStoreHomeGridView.getHeight() + mStoreHomeGridView.getHeight() / 5);
            }
        });
        // Balances are requested here for the first build and again in onResume.
        getUserAsset();
        mStoreGoodsPageAdapter = new StoreGoodsPageAdapter();
        mStoreHomePager.setAdapter(mStoreGoodsPageAdapter);
        mStoreHomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the currently highlighted dot; 0 matches the first dot that initViewPager
            // highlights.
            private int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Reaching the trailing copy of the first good jumps to the real first page
                // without animation; with three goods, position 4 becomes 1.
                if (position == mViewPagerGoodsList.size() + 1) {
                    //到达最后一个界面后无动画返回第一个
                    mStoreHomePager.setCurrentItem(1, false);
                }
                // Resting on the leading copy of the last good jumps to the real last page; with
                // three goods, position 0 becomes 3.
                if (position == 0 && positionOffset < 0.00001) {
                    //手指放在第一个上并左滑即无动画跳转到最后一个
                    mStoreHomePager.setCurrentItem(mViewPagerGoodsList.size(), false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentItem in step lets the automatic rotation continue from the page
                // the user swiped to.
                currentItem = position;
                // Only real pages 1..n move the highlight; the copies at 0 and n + 1 are left to
                // the jumps in onPageScrolled.
                if (position > 0 && position < mViewPagerGoodsList.size() + 1) {
                    // The previous dot turns gray and the dot for this page turns red; the stored
                    // index is one less than the pager position.
                    mStoreHomeDots.get(oldPosition).setBackgroundResource(R.drawable.ic_square_hot_gray_dot);
                    mStoreHomeDots.get(position - 1).setBackgroundResource(R.drawable.ic_square_hot_red_dot);
                    oldPosition = position - 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置触摸事件
        mStoreHomePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging stops the rotation and lifting or cancelling restarts it with a fresh
                // 10 second delay; returning false leaves the swipe itself to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scheduledExecutorService != null) {
                            // shutdown stops further runs but lets a run already in progress
                            // finish.
                            scheduledExecutorService.shutdown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //停止已有的定时任务，避免重复轮换
                        if (scheduledExecutorService != null) {
                            scheduledExecutorService.shutdown();
                        }
                        //开始定时任务
                        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 10, TimeUnit.SECONDS);//10秒轮换
                        break;
                }
                return false;
            }
        });
        mStoreHomeGridView.addHeaderView(mStoreHomeHeaderView);
        // The adapter is given mListViewGoodsList itself, so clearing or appending to that list
        // and then calling notifyDataSetChanged is how the grid gets new rows.
        mStoreGoodsListAdapter = new StoreListAdapter(getActivity(), R.layout.layout_store_product_item, mListViewGoodsList, mFlag);
        mStoreHomeGridView.setAdapter(mStoreGoodsListAdapter);
        mStoreHomeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The goods are looked up through the adapter at the clicked position.
                Goods currentGoods = mStoreGoodsListAdapter.getItem(position);
                //设置购买弹出框
                mStoreHomeShoppingWindow = new ShoppingPopupWindow(getActivity(), R.layout.layout_store_home_shopping_pop, mStoreHomeGridView, currentGoods, mFlag);
                mStoreHomeShoppingWindow.showAsDropDown(mStoreHomeGridView, mStoreHomeGridView.getWidth(), -mStoreHomeGridView.getHeight() + mStoreHomeGridView.getHeight() / 5);
            }
        });
        //下拉刷新加载更多
        final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down only closes the refresh indicator with code 0; no data is reloaded.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Goods goods = new Goods();
                // Without any loaded goods there is no last order number to page from, so loading
                // ends at once with code 0.
                if (mListViewGoodsList == null || mListViewGoodsList.size() <= 0) {
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                } else {
                    if (mListViewGoodsList.size() > 0) {
                        // The order number of the last loaded item is the paging cursor; the query
                        // also carries the page size, the price type from mFlag and query type 2.
                        goods.setOrderNum(mListViewGoodsList.get(mListViewGoodsList.size() - 1).getOrderNum());
                    }
                    goods.setSize(mQuerySize);
                    goods.setPriceType(mFlag);
                    goods.setQueryType(2);
                    getGoodsData(goods, pullToRefreshLayout);
                }
            }
        });
        //获取钻石价格
        getDiamondPriceList();
        // initStoreData callbacks build views from the activity, so loading starts only while the
        // fragment is attached.
        if (isAdded()) {
            initStoreData(mFlag);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新界面时更新资产总额
        getUserAsset();
    }

    @Override
    public void onStart() {
        //开始定时任务
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 10, TimeUnit.SECONDS);//10秒轮换
        super.onStart();
    }

    @Override
    public void onStop() {
        // Dismissing runs the popup's dismiss listener, which restores the window's full opacity.
        if (mStoreHomeShoppingWindow != null && mStoreHomeShoppingWindow.isShowing()) {
            mStoreHomeShoppingWindow.dismiss();
        }
        //终止定时任务
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * 兑钻
     */
    public void shoppingDiamond(String payEncrypt) {
        // Sends the diamondId chosen in RechargeWindow and the caller's encrypted payment string;
        // on success the toast shows consumeResource * 10 (a price of 6 shows 60) and the balances
        // are reloaded.
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        logic.shoppingDiamonds(diamondId, payEncrypt, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    Alert.Toast(getString(R.string.tip_store_home_shopping_success) + "，" + getString(R.string.tip_store_get_currency) + consumeResource * 10 + getString(R.string.title_store_diamond));
                    getUserAsset();
                } else {
                    Alert.Toast(getString(R.string.tip_store_home_shopping_fail));
                }
            }
        }));
    }

    /**
     * 设置父布局背景透明度
     */
    private void setParentBG(float alpha) {
        // Changing the activity window's alpha dims the whole screen behind a popup: 0.5 before a
        // recharge window, 0.3 for a purchase popup, and 1 again when either is dismissed.
        WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
        windowParams.alpha = alpha;
        getActivity().getWindow().setAttributes(windowParams);
    }

    /**
     * 初始化商城数据
     */
    private void initStoreData(int flag) {
        //获取兑金豆数据
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        // Fills both the carousel and the grid from one response; startLoading runs after the
        // request is issued and the callback calls stopLoading first.
        logic.initStoreHomeData(flag, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                GoodsEventArgs goodArgs = (GoodsEventArgs) args;
                // Because && binds tighter than ||, this passes on success, or when multi goods
                // exist with a non-empty carousel list even if the code is not Success.
                if (goodArgs.getErrCode() == OperErrorCode.Success || goodArgs.getMultiGoods() != null && goodArgs.getMultiGoods().getPagerGoodsList().size() > 0) {
                    if (goodArgs.getMultiGoods().getPagerGoodsList() != null) {
                        // The carousel list is replaced, not appended to, and its views are
                        // rebuilt from it.
                        mViewPagerGoodsList.clear();
                        List<Goods> goodsList = goodArgs.getMultiGoods().getPagerGoodsList();
                        for (int i = 0; i < goodsList.size(); i++) {
                            mViewPagerGoodsList.add(goodsList.get(i));
                        }
                        // initViewPager creates ImageViews from the activity and reads resources,
                        // so it runs only while the fragment is attached.
                        if (isAdded()) {
                            //初始化轮播图
                            initViewPager();
                        }
                    }
                    // The grid list is cleared even when no new list arrives, which leaves the
                    // grid empty in that case.
                    mListViewGoodsList.clear();
                    if (goodArgs.getMultiGoods().getListGoodsList() != null) {
                        mListViewGoodsList.addAll(goodArgs.getMultiGoods().getListGoodsList());
                    }
                    mStoreGoodsListAdapter.notifyDataSetChanged();
                }
            }
        });
        startLoading();
    }

    /**
     * 获取用户资产总额
     */
    private void getUserAsset() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        // Only a successful response is used; the User is passed to mAssetHandler as the message
        // object rather than written directly.
        logic.getAsset(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                UserEventArgs userEventArgs = ((UserEventArgs) args);
                OperErrorCode errorCode = userEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    Message message = new Message();
                    message.obj = userEventArgs.getResult();
                    mAssetHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * 初始化轮播图
     */
    private void initViewPager() {
        // Rebuilds the carousel from scratch: old views and dots are dropped before the n + 2 page
        // views and n dots are created. With no goods the loop never runs, the page count becomes
        // 0 and ScrollTask does nothing.
        mPageImageViews.clear();
        mStoreHomeDots.clear();
        // One LayoutParams object with a right margin is shared by every dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_16dp), 0);
        mDotsLayout.removeAllViews();
        for (int i = 0; i < mViewPagerGoodsList.size(); i++) {
            // A final copy of the index is needed for the click listener below to reach the right
            // goods.
            final int temp = i;
            if (i == 0) {
                //优化前后页，将最后一页设为第一页的前1页
                ImageView imageView = new ImageView(getActivity());
                // The leading copy shows the last good's thumbnail with spaces removed from the
                // URL; copies get no click listener.
                ImageManager.displayImageDefault(mViewPagerGoodsList.get(mViewPagerGoodsList.size() - 1).getThumbnailUrl().replace(" ", ""), imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mPageImageViews.add(imageView);
            }
            ImageView imageView = new ImageView(getActivity());
            ImageView dotView = new ImageView(getActivity());
            // The first dot starts highlighted to match the pager opening on index 1.
            if (i == 0) {//第一页对应的小圆点高亮
                dotView.setBackgroundResource(R.drawable.ic_store_dark_dot);
            } else {
                dotView.setBackgroundResource(R.drawable.ic_store_light_dot);
            }
            dotView.setLayoutParams(params);
            String imageUrl = mViewPagerGoodsList.get(i).getThumbnailUrl().replace(" ", "");
            ImageManager.displayImageDefault(imageUrl, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a real carousel page opens the purchase popup for that page's goods.
                    mStoreHomeShoppingWindow = new ShoppingPopupWindow(getActivity(), R.layout.layout_store_home_shopping_pop, mStoreHomeGridView, mViewPagerGoodsList.get(temp), mFlag);
                    mStoreHomeShoppingWindow.showAsDropDown(mStoreHomeGridView, mStoreHomeGridView.getWidth(), -mStoreHomeGridView.getHeight() + mStoreHomeGridView.getHeight() / 5);
                }
            });
            mStoreHomeDots.add(dotView);
            mPageImageViews.add(imageView);
            mDotsLayout.addView(dotView);
            // After the last real page, a copy of the first good is appended so a forward swipe
            // from the end can wrap.
            if (i == mViewPagerGoodsList.size() - 1) {
                //最后一页对应的后一页即第一页
                ImageView finalImageView = new ImageView(getActivity());
                ImageManager.displayImageDefault(mViewPagerGoodsList.get(0).getThumbnailUrl().replace(" ", ""), finalImageView);
                finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mPageImageViews.add(finalImageView);
            }
        }
        mStoreGoodsPageAdapter.notifyDataSetChanged();
        //默认Item下标为1
        mStoreHomePager.setCurrentItem(1, false);
    }

    /**
     * 异步加载商品数据
     */
    private void getGoodsData(Goods goods, final PullToRefreshLayout pullToRefreshLayout) {
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        // Successful pages are appended after the existing rows; NoDataFound and any other error
        // only close the load-more indicator, each with its own code, and leave the list
        // untouched.
        logic.getGoodsList(goods, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                GoodsEventArgs goodsEventArgs = (GoodsEventArgs) args;
                OperErrorCode errorCode = goodsEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    mListViewGoodsList.addAll(goodsEventArgs.getGoodsList());
                    pullToRefreshLayout.loadmoreFinish(0);
                    mStoreGoodsListAdapter.notifyDataSetChanged();
                } else if (errorCode == OperErrorCode.NoDataFound) {
                    pullToRefreshLayout.loadmoreFinish(5);
                } else {
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        }));
        startLoading();
    }

    /**
     * 获取兑钻价格
     */
    private void getDiamondPriceList() {
        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
        // Only a successful response replaces diamondPriceList; on failure it keeps its earlier
        // value, which is null before any success.
        logic.getDiamondPriceList(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                GoodsEventArgs goodsEventArgs = (GoodsEventArgs) args;
                OperErrorCode errorCode = goodsEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    diamondPriceList = goodsEventArgs.getDiamondPriceList();
                }
            }
        }));
    }

    /**
     * 生成免登陆连接
     */
    private String getAutoLoginUrl(String userId, String beansNum, String redirectUrl) {
        // Builds the query map from uid, credits and redirect, using a default redirect when none
        // is given, and lets StoreWebUtil sign it into the returned URL.
        StoreWebUtil tool = new StoreWebUtil("YOUR_APP_KEY", "YOUR_APP_SECRET");
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("credits", beansNum);
        if (redirectUrl != null) {
            params.put("redirect", redirectUrl);
        } else {
            params.put("redirect", "http://www.duiba.com.cn/chome/index");
        }
        return tool.buildUrlWithSign("http://www.duiba.com.cn/autoLogin/autologin?", params);
    }

    /**
     * 轮播图自动滚动实现类
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // With no pages the modulo below would divide by zero, so the task skips until the
            // carousel has been built.
            if (mPageImageViews.isEmpty()) {
                return;
            }
            // Ticks lock on the pager object while they update currentItem.
            synchronized (mStoreHomePager) {
                // size - 2 is the last real page, so the rotation goes back to 1 instead of onto
                // the trailing copy; with three goods (size 5) it runs 1, 2, 3, 1.
                if (currentItem == mPageImageViews.size() - 2) {
                    currentItem = 1;
                } else {
                    //每10秒切换下一轮播
                    currentItem = (currentItem + 1) % mPageImageViews.size();
                }
                mViewPagerHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * 商城轮播图适配器
     */
    private class StoreGoodsPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o = null;
            // Before the carousel is built there are no views to add, and null is returned as the
            // page key.
            if (mPageImageViews.size() > 0) {
                ((ViewPager) container).addView(mPageImageViews.get(position));
                o = mPageImageViews.get(position);
            }
            return o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * 商城列表适配器
     */
    private class StoreListAdapter extends ArrayAdapter<Goods> {
        private int resourceId;
        private int dataSourceSize;//数据集合长度
        private String pricePrefix;//商品价格前缀
        private int flag;//0：兑换金豆1：兑换华币

        public StoreListAdapter(Context context, int resource, List objects, int flag) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.dataSourceSize = objects.size();
            this.flag = flag;
            if (flag == 0) {
                pricePrefix = getString(R.string.title_store_beans);
            } else {
                pricePrefix = getString(R.string.title_store_diamond);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a fresh row is inflated and its holder filled only when
            // convertView is null, and otherwise the holder is read back from the tag.
            final Goods currentGoods = getItem(position);
            View view;
            final StoreHomeItemViewHolder storeHomeItemViewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                storeHomeItemViewHolder = new StoreHomeItemViewHolder();
                storeHomeItemViewHolder.mStoreHomeItemName = (TextView) view.findViewById(R.id.store_home_list_name);
                storeHomeItemViewHolder.mStoreHomeItemPrice = (TextView) view.findViewById(R.id.store_home_list_price);
                storeHomeItemViewHolder.mStoreHomeItemDiamond = (TextView) view.findViewById(R.id.store_home_list_diamond);
                storeHomeItemViewHolder.mStoreHomeItemLeftLayout = (LinearLayout) view.findViewById(R.id.store_home_left_layout);
                storeHomeItemViewHolder.mStoreHomeItemRightLayout = (LinearLayout) view.findViewById(R.id.store_home_right_layout);
                storeHomeItemViewHolder.mStoreHomeExchangeLayout = (LinearLayout) view.findViewById(R.id.store_home_exchange_layout);
                // Set once per inflated row: the tap asks ShoppingLogic for an auto-login URL and
                // starts CreditActivity with it only if that request succeeds.
                storeHomeItemViewHolder.mStoreHomeExchangeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent();
                        intent.setClass(getActivity(),CreditActivity.class);
                              //导航条颜色
                        intent.putExtra("navColor","#f75842");
                              //标题颜色
                        intent.putExtra("titleColor","#ffffff");
                              //活动地址
                        ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
                        // The intent is filled and started inside the callback, so nothing opens
                        // when the URL request fails.
                        logic.getAutoLoginUrl(createUIEventListener(new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                GoodsEventArgs goodsEventArgs = (GoodsEventArgs) args;
                                if (goodsEventArgs.getErrCode() == OperErrorCode.Success) {
                                    intent.putExtra("url", goodsEventArgs.getAutoLoginUrl());
                                    startActivity(intent);
                                }
                            }
                        }));
                        //分享与登录点击监听
                        CreditActivity.creditsListener =new CreditActivity.CreditsListener() {
                            @Override
                            public void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {
                                  new  android.app.AlertDialog.Builder(webView.getContext()).setTitle("分享信息").setItems(
                                                new String[]{
                                                          "标题："+shareTitle,
                                                          "副标题："+shareSubtitle,
                                                          "缩略图地址："+shareThumbnail,
                                                          "链接："+shareUrl},
                                                null
                                        ).setNegativeButton("确定", null).show();
                            }

                            @Override
                            public void onLoginClick(WebView webView, String currentUrl) {
                                new AlertDialog.Builder(webView.getContext()).setTitle("跳转登录").setMessage(
                                        "跳转到登录页面？")
                                        .setPositiveButton("是",null)
                                        .setNegativeButton("否", null).show();
                            }

                        };

                    }
                });
                storeHomeItemViewHolder.mStoreHomeItemImage = (ImageView) view.findViewById(R.id.store_home_list_image);
                view.getLayoutParams();
                view.setTag(storeHomeItemViewHolder);
            } else {
                view = convertView;
                storeHomeItemViewHolder = (StoreHomeItemViewHolder) view.getTag();
            }
            // Even positions show the left layout and odd positions the right one, e.g. position 3
            // uses the right side.
            if (position % 2 == 0) {
                storeHomeItemViewHolder.mStoreHomeItemLeftLayout.setVisibility(View.VISIBLE);
                storeHomeItemViewHolder.mStoreHomeItemRightLayout.setVisibility(View.GONE);
            } else {
                storeHomeItemViewHolder.mStoreHomeItemLeftLayout.setVisibility(View.GONE);
                storeHomeItemViewHolder.mStoreHomeItemRightLayout.setVisibility(View.VISIBLE);
            }
            // Types 0 and any unknown value show the image and fill in name and price; type 1
            // hides and disables the image (INVISIBLE keeps its space), shows the exchange entry
            // and leaves name and price untouched.
            switch (currentGoods.getPlatformType()) {
                case 0://精品商品
                    storeHomeItemViewHolder.mStoreHomeItemImage.setVisibility(View.VISIBLE);
                    storeHomeItemViewHolder.mStoreHomeItemImage.setEnabled(true);
                    //加载商品图片
                    storeHomeItemViewHolder.mStoreHomeExchangeLayout.setVisibility(View.GONE);
                    ImageManager.displayImageDefault(currentGoods.getThumbnailUrl().replace(" ", ""), storeHomeItemViewHolder.mStoreHomeItemImage);
                    storeHomeItemViewHolder.mStoreHomeItemName.setText(currentGoods.getName());
                    storeHomeItemViewHolder.mStoreHomeItemPrice.setText(pricePrefix + currentGoods.getPrice());
                    break;
                case 1://兑换商品
                    storeHomeItemViewHolder.mStoreHomeItemImage.setVisibility(View.INVISIBLE);
                    storeHomeItemViewHolder.mStoreHomeItemImage.setEnabled(false);
                    storeHomeItemViewHolder.mStoreHomeExchangeLayout.setVisibility(View.VISIBLE);
                    break;
                default://默认为精品商品
                    storeHomeItemViewHolder.mStoreHomeItemImage.setVisibility(View.VISIBLE);
                    storeHomeItemViewHolder.mStoreHomeItemImage.setEnabled(true);
                    //加载商品图片
                    storeHomeItemViewHolder.mStoreHomeExchangeLayout.setVisibility(View.GONE);
                    ImageManager.displayImageDefault(currentGoods.getThumbnailUrl().replace(" ", ""), storeHomeItemViewHolder.mStoreHomeItemImage);
                    storeHomeItemViewHolder.mStoreHomeItemName.setText(currentGoods.getName());
                    storeHomeItemViewHolder.mStoreHomeItemPrice.setText(pricePrefix + currentGoods.getPrice());
                    break;
            }
            // The diamond reward label appears only in bean mode when the lower limit is positive;
            // a limit of 5 shows the label text followed by "5+".
            if (flag == 0 && currentGoods.getRewardLowerLimit() > 0) {
                storeHomeItemViewHolder.mStoreHomeItemDiamond.setText(new StringBuilder(getString(R.string.title_store_buy_goods_diamonds)).append(currentGoods.getRewardLowerLimit()).append("+"));
                storeHomeItemViewHolder.mStoreHomeItemDiamond.setVisibility(View.VISIBLE);
            } else {
                storeHomeItemViewHolder.mStoreHomeItemDiamond.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class StoreHomeItemViewHolder {
            ImageView mStoreHomeItemImage;
            TextView mStoreHomeItemName;
            TextView mStoreHomeItemPrice;
            LinearLayout mStoreHomeItemLeftLayout;
            LinearLayout mStoreHomeItemRightLayout;
            LinearLayout mStoreHomeExchangeLayout;
            TextView mStoreHomeItemDiamond;
        }
    }

    /**
     * 商品购买弹出框
     */
    private class ShoppingPopupWindow extends PopupWindow {
        private RoundCornerImageView mStoreHomeProductImage;//购买商品图片
        private TextView mStoreHomeProductDiamond;//兑换华币需要的金豆
        private TextView mStoreHomeProductName;//购买商品名称
        private TextView mStoreHomeProductPrice;//购买商品所需金币
        private Button mStoreHomeProductShopping;//立即购买
        private Goods mGoods;//购买商品实体类
        private LinearLayout mLayout;
        private View mView;
        private View mClickView;//依附的视图

        public ShoppingPopupWindow(Context context, int resourceId, View clickView, Goods goods, int flag) {
            // The price prefix comes from the flag argument, while the reward label and buy check
            // below read the fragment's mFlag; callers in this fragment pass mFlag, so the two
            // agree.
            String pricePrefix;
            if (flag == 0) {
                pricePrefix = getString(R.string.title_store_beans);
            } else {
                pricePrefix = getString(R.string.title_store_diamond);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(resourceId, null);
            this.mGoods = goods;
            this.mClickView = clickView;
            mLayout = (LinearLayout) mView.findViewById(R.id.store_home_shopping_layout);
            mStoreHomeProductName = (TextView) mView.findViewById(R.id.store_home_product_name);
            mStoreHomeProductPrice = (TextView) mView.findViewById(R.id.store_home_product_price);
            mStoreHomeProductImage = (RoundCornerImageView) mView.findViewById(R.id.store_home_product_image);
            mStoreHomeProductShopping = (Button) mView.findViewById(R.id.store_home_do_shop);
            mStoreHomeProductDiamond = (TextView) mView.findViewById(R.id.store_home_product_diamond);
            // Tapping the outer layout dismisses the popup through the fragment field, which
            // points at the newest popup.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStoreHomeShoppingWindow != null) {
                        mStoreHomeShoppingWindow.dismiss();
                    }
                }
            });
            if (mFlag == 0 && goods.getRewardLowerLimit() > 0) {
                mStoreHomeProductDiamond.setText(new StringBuilder(getString(R.string.title_store_buy_goods_diamonds)).append(goods.getRewardLowerLimit()).append("+"));
                mStoreHomeProductDiamond.setVisibility(View.VISIBLE);
            } else {
                mStoreHomeProductDiamond.setVisibility(View.GONE);
            }
            mStoreHomeProductName.setText(goods.getName());
            mStoreHomeProductPrice.setText(pricePrefix + goods.getPrice());
            // The popup loads the full image URL as stored, unlike the list and carousel, which
            // strip spaces from thumbnails.
            ImageManager.displayImageDefault(this.mGoods.getImageUrl(), mStoreHomeProductImage);
            mStoreHomeProductShopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The balance is parsed from the header text: beans in bean mode, diamonds
                    // otherwise.
                    int userBalance = mFlag == 0 ? Integer.parseInt(mUserBeansNum.getText().toString()) : Integer.parseInt(mUserDiamondNum.getText().toString());
                    // With a balance of 500, goods priced 300 go to the address list and goods
                    // priced 800 lead to the shortage branch.
                    if (userBalance >= mGoods.getPrice()) {
                        Intent intent = new Intent(getActivity(), UserAddressListActivity.class);
                        intent.putExtra("goods", mGoods);
                        getActivity().startActivity(intent);
                        if (mStoreHomeShoppingWindow.isShowing()) {
                            mStoreHomeShoppingWindow.dismiss();
                        }
                    } else {
                        if (mFlag == 0) {
                            // In bean mode a shortage offers a dialog whose confirm button opens
                            // ChargeDiamondActivity; diamond mode only shows a toast.
                            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                            dialogBuilder
                                    .withTitle(null)
                                    .withMessage(R.string.guess_beans_deficiency)
                                    .withDuration(300)
                                    .withEffect(Effectstype.Fadein)
                                    .withButton1Text(getResources().getString(R.string.title_store_sure))
                                    .withButton2Text(getResources().getString(R.string.title_store_cancel))
                                    .isCancelableOnTouchOutside(false)
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ChargeDiamondActivity.class);
                                            intent.putExtra("type", "source_beans");
                                            intent.addFlags(1002);
                                            startActivity(intent);
                                            dialogBuilder.dismiss();
                                        }
                                    })
                                    .setButton2Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogBuilder.dismiss();
                                        }
                                    }).show();
                        } else if (mFlag == 1) {
                            Alert.Toast(getString(R.string.tip_store_home_short_diamond));
                        }
                    }
                }
            });
            // The image opens StoreWebActivity with the goods.
            if (mStoreHomeProductImage != null) {
                mStoreHomeProductImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), StoreWebActivity.class);
                        intent.putExtra("goods", mGoods);
                        startActivity(intent);
                    }
                });
            }
            // The content view is measured at its natural size before it is set.
            caculateView(mView);
            setContentView(mView);
            //设置尺寸
            this.setWidth(mClickView.getWidth());
            this.setHeight(mClickView.getHeight() * 7 / 10);
            //设置弹窗外可点击
            this.setOutsideTouchable(true);
            //设置弹窗可获取焦点
            this.setFocusable(true);
            ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);
            this.setBackgroundDrawable(mDrawable);
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    setParentBG(1f);
                }
            });
            setParentBG(0.3f);
        }

        public void setMGoods(Goods mGoods) {
            this.mGoods = mGoods;
        }

        private void caculateView(View view) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
        }
    }

    /**
     * 商品兑换弹出框
     */
    private class RechargeWindow extends PopupWindow implements View.OnClickListener {
        private LinearLayout mLayout;
        private LinearLayout mButtonLayout1;
        private LinearLayout mButtonLayout5;
        private LinearLayout mButtonLayout10;
        private Button mButton1;
        private Button mButton5;
        private Button mButton10;
        private TextView mText1;
        private TextView mText5;
        private TextView mText10;
        /**
         * Stays 0 until a tier is tapped.
         */
        private int payDiamondNum = 0;
        private View mView;
        private View mClickView;

        public RechargeWindow(Context context, int resourceId, View clickView) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mView = inflater.inflate(resourceId, null);
            this.mClickView = clickView;
            mButtonLayout1 = (LinearLayout) mView.findViewById(R.id.store_recharge_diamond_layout_1);
            mButtonLayout5 = (LinearLayout) mView.findViewById(R.id.store_recharge_diamond_layout_5);
            mButtonLayout10 = (LinearLayout) mView.findViewById(R.id.store_recharge_diamond_layout_10);
            mButton1 = (Button) mView.findViewById(R.id.store_recharge_diamond_1);
            mButton5 = (Button) mView.findViewById(R.id.store_recharge_diamond_5);
            mButton10 = (Button) mView.findViewById(R.id.store_recharge_diamond_10);
            mText1 = (TextView) mView.findViewById(R.id.store_recharge_diamond_text_1);
            mText5 = (TextView) mView.findViewById(R.id.store_recharge_diamond_text_5);
            mText10 = (TextView) mView.findViewById(R.id.store_recharge_diamond_text_10);
            mButtonLayout1.setOnClickListener(this);
            mButtonLayout5.setOnClickListener(this);
            mButtonLayout10.setOnClickListener(this);
            mButton1.setOnClickListener(this);
            mButton5.setOnClickListener(this);
            mButton10.setOnClickListener(this);
            // Diamond tier labels and prices come from the first three price entries; with fewer,
            // or in bean mode, the layout's own text is kept.
            if (diamondPriceList != null && diamondPriceList.size() >= 3) {
                switch (payWayType) {
                    case 0://兑换金豆
                        break;
                    case 1://兑换华币
                        mText1.setText(String.valueOf(diamondPriceList.get(0).getDiamondNum()));
                        mText5.setText(String.valueOf(diamondPriceList.get(1).getDiamondNum()));
                        mText10.setText(String.valueOf(diamondPriceList.get(2).getDiamondNum()));
                        mButton1.setText(diamondPriceList.get(0).getPrice() + "元");
                        mButton5.setText(diamondPriceList.get(1).getPrice() + "元");
                        mButton10.setText(diamondPriceList.get(2).getPrice() + "元");
                        break;
                }
            }
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    setParentBG(1f);
                }
            });
            caculateView(mView);
            setContentView(mView);
            //设置尺寸
            this.setWidth(mClickView.getWidth());
            // Height is three quarters of the grid's height; the width matches the grid.
            this.setHeight(mClickView.getHeight() * 3 / 4);
            //设置弹窗外可点击
            this.setOutsideTouchable(true);
            //设置弹窗可获取焦点
            this.setFocusable(true);
            ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);
            this.setBackgroundDrawable(mDrawable);
        }

        private void caculateView(View view) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
        }

        @Override
        public void onClick(View v) {
            // The first switch records the tier and closes this window; the second acts on it
            // according to payWayType.
            final ShoppingLogic logic = (ShoppingLogic) LogicFactory.self().get(LogicFactory.Type.Store);
            switch (v.getId()) {
                case R.id.store_recharge_diamond_layout_1:
                case R.id.store_recharge_diamond_1:
                    payDiamondNum = 1;
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.store_recharge_diamond_layout_5:
                case R.id.store_recharge_diamond_5:
                    payDiamondNum = 5;
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.store_recharge_diamond_layout_10:
                case R.id.store_recharge_diamond_10:
                    payDiamondNum = 10;
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
            }
            switch (payWayType) {
                case 0://兑换金豆
                    // For a 5 diamond tier the dialog asks to spend 5 diamonds for 5 * 1000 = 5000
                    // beans.
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                    dialogBuilder
                            .withTitle(null)
                            .withMessage(getString(R.string.tip_store_home_cost) + payDiamondNum + getString(R.string.title_store_diamond)
                                    + getString(R.string.tip_store_home_shopping) + payDiamondNum * DIAMOND_BEANS_RATE + getString(R.string.title_store_beans) + "?")
                            .withDuration(300)
                            .withEffect(Effectstype.Fadein)
                            .withButton1Text(getResources().getString(R.string.title_store_sure))
                            .withButton2Text(getResources().getString(R.string.title_store_cancel))
                            .isCancelableOnTouchOutside(false)
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The diamond balance is re-read from the header at confirm
                                    // time; the dialog is closed whether the exchange is sent or
                                    // refused.
                                    int userDiamondNum = Integer.parseInt(mUserDiamondNum.getText().toString());
                                    if (userDiamondNum >= payDiamondNum) {
                                        //兑换金豆
                                        logic.shoppingBeans(payDiamondNum, createUIEventListener(new EventListener() {
                                            @Override
                                            public void onEvent(EventId id, EventArgs args) {
                                                OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                                                if (errorCode == OperErrorCode.Success) {
                                                    Alert.Toast(getString(R.string.tip_store_home_shopping_success) + "，" + getString(R.string.tip_store_get_currency) + payDiamondNum * DIAMOND_BEANS_RATE + getString(R.string.title_store_beans));
                                                    // Balances are reloaded after a successful exchange
                                                    // so the header shows the new totals.
                                                    getUserAsset();
                                                } else {
                                                    Alert.Toast(getString(R.string.tip_store_home_shopping_fail));
                                                }
                                            }
                                        }));
                                    } else {
                                        //提示用户钻石不足
                                        Alert.Toast(getString(R.string.tip_store_home_short_diamond));
                                    }
                                    dialogBuilder.dismiss();
                                }
                            })
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            }).show();
                    break;
                case 1://充值钻石
                    // Tiers 1, 5 and 10 map to price entries 0, 1 and 2. If fewer than three
                    // prices are loaded, no payment starts.
                    if (diamondPriceList != null && diamondPriceList.size() >= 3) {
                        switch (payDiamondNum) {
                            case 1:
                                // Tier 5, for example, takes the price and id from entry 1.
                                consumeResource = diamondPriceList.get(0).getPrice();
                                diamondId = diamondPriceList.get(0).getId();
                                break;
                            case 5:
                                consumeResource = diamondPriceList.get(1).getPrice();
                                diamondId = diamondPriceList.get(1).getId();
                                break;
                            case 10:
                                consumeResource = diamondPriceList.get(2).getPrice();
                                diamondId = diamondPriceList.get(2).getId();
                                break;
                        }
                    } else {
                        // The break leaves the outer switch, so no payment screen opens.
                        Alert.Toast(R.string.error_code_unknown);
                        break;
                    }
                    // The payment screen receives the chosen price and diamond id in a
                    // PayMoneyInfo, plus a pay source of 3.
                    Intent payIntent = new Intent(getActivity(), UserPaymentActivity.class);
                    PayMoneyInfo payMoneyInfo = new PayMoneyInfo();
                    payMoneyInfo.setPayMoneyAmount(consumeResource);
                    payMoneyInfo.setDiamondId(diamondId);
                    payIntent.putExtra("pay_info", payMoneyInfo);
                    payIntent.putExtra("pay_source", 3);
                    startActivity(payIntent);
                    break;
            }
        }
    }

}
