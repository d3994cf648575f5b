/*
 * Shows the hot tab of the square screen: a looping, auto-scrolling banner of top guesses with
 * page dots, a row of category names, and a child SquareKindsFragment holding the guesses for the
 * chosen category. onCreateView wires the pager and calls getHotInfo. Its callback fills the
 * shared lists, rebuilds the banner through initViewPager and the category row through
 * initCategoryGroup, then replaces the child fragment. A scheduled executor runs ScrollTask every
 * 10 seconds and posts to mSquareHotAdHandler, which moves the pager; onStart and a touch release
 * start the executor, and onStop and dragging shut it down. Tapping a category, or any resume
 * after the first, calls getCategoryGuessHomeList, which refetches that category's guesses and
 * replaces the child fragment again.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.MultiSquare;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SquareHotFragment extends BaseFragment {

    private ViewPager mSquareHotAdViewPager;
    private View mView;
    private LinearLayout mSquareHotCategoryNameLayout;
    /**
     * Holds the pager pages. For n guesses it has n+2 views: a copy of the last guess, the n
     * guesses, then a copy of the first. The adapter's page count is its size.
     */
    private List<ImageView> mSquareHotAdImageList = new ArrayList<ImageView>();
    /**
     * Holds one dot per real guess, so dot i matches pager position i+1.
     */
    private List<ImageView> mSquareHotAdDotsList = new ArrayList<ImageView>();
    private List<Guess> mSquareHotAdImageRes;
    private SquareHotAdAdapter mViewPagerAdapter;
    /**
     * Written by both the handler and onPageSelected, so auto-scroll continues from the page the
     * user last landed on.
     */
    private int mSquareHotAdCurrentItem = 0;
    private String mCurrentCategoryName;
    /**
     * Replaced with a new instance whenever auto-scroll restarts; shutdown stops any further runs
     * of its periodic task.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private Handler mSquareHotAdHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Nothing to scroll before the banner has been built.
            if (mSquareHotAdImageList.size() == 0) {
                return;
            }
            // size-2 is position n, the last real page, so auto-scroll jumps back to 1 instead of
            // animating onto the trailing copy.
            if (mSquareHotAdCurrentItem == mSquareHotAdImageList.size() - 2) {
                mSquareHotAdCurrentItem = 1;
            } else {
                // Other positions advance by one. The modulo maps the trailing copy back to 0;
                // with size 5, index 4 becomes 0.
                mSquareHotAdCurrentItem = (mSquareHotAdCurrentItem + 1) % mSquareHotAdImageList.size();
            }
            mSquareHotAdViewPager.setCurrentItem(mSquareHotAdCurrentItem, true);
        }
    };

    private List<String> mSquareHotCategoryList = new ArrayList<String>();
    private List<User> mSquareSuperUserList = new ArrayList<User>();
    private List<User> mSquareListUserList = new ArrayList<User>();
    private List<Guess> mSquareKindGuessList = new ArrayList<Guess>();
    /**
     * True until the first onResume. That resume follows the fetch already started in
     * onCreateView, so it skips a second load.
     */
    private Boolean mFirstFlag = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_square_hot, container, false);
        mSquareHotAdViewPager = (ViewPager) mView.findViewById(R.id.square_hot_ad_view_pager);
        mSquareHotCategoryNameLayout = (LinearLayout) mView.findViewById(R.id.square_hot_category_name);
        mSquareHotAdImageRes = new ArrayList<Guess>();

        mSquareHotAdViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release or cancel restarts the countdown from scratch, so the next
                        // auto-scroll comes 10 seconds after the finger lifts.
                        if (scheduledExecutorService != null) {
                            scheduledExecutorService.shutdown();
                        }
                        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.scheduleAtFixedRate(
                                new ScrollTask(), 10, 10, TimeUnit.SECONDS);
                        break;
                    // Dragging stops auto-scroll until release; calling shutdown on an executor
                    // that is already stopped has no effect.
                    case MotionEvent.ACTION_MOVE:
                        if (scheduledExecutorService != null) {
                            scheduledExecutorService.shutdown();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the gesture for the pager to handle as usual.
                return false;
            }
        });

        mViewPagerAdapter = new SquareHotAdAdapter();
        mSquareHotAdViewPager.setAdapter(mViewPagerAdapter);
        mSquareHotAdViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Dot index last shown red, not a pager position.
            private int oldPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Landing on the trailing copy of the first guess jumps, without animation, to the
                // real first page; with n=3, position 4 becomes 1.
                if (position == mSquareHotAdImageRes.size() + 1) {
                    mSquareHotAdViewPager.setCurrentItem(1, false);
                }
                // Settling on the leading copy of the last guess jumps to the real last page; with
                // n=3, 0 becomes 3. The offset check keeps a drag that is passing through position
                // 0 from jumping mid-swipe.
                if (position == 0 && positionOffset < 0.00001) {
                    mSquareHotAdViewPager.setCurrentItem(mSquareHotAdImageRes.size(), false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSquareHotAdCurrentItem = position;
                // The copies at 0 and n+1 leave the dots alone. A real position p lights dot p-1,
                // so position 2 lights dot 1 and the previous dot turns gray.
                if (position > 0 && position < mSquareHotAdImageRes.size() + 1) {
                    mSquareHotAdDotsList.get(oldPosition).setBackgroundResource(R.drawable.ic_square_hot_gray_dot);
                    mSquareHotAdDotsList.get(oldPosition = position - 1).setBackgroundResource(R.drawable.ic_square_hot_red_dot);
                }

            }

        });

        // Starts the first fetch; the banner and category row stay empty until its callback runs.
        getHotInfo();

        return mView;
    }

    @Override
    public void onStart() {
        // Auto-scroll first fires 10 seconds after start and then every 10 seconds.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 10,
                TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops auto-scroll while the fragment is stopped; onStart creates a new executor when it
        // returns.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The casts assume the host is MainActivity and that main_guess_square holds a
        // SquareRootFragment; the action bar is reset on each resume.
        SquareRootFragment fragment = ((SquareRootFragment) ((MainActivity) getActivity())
                .getFragmentManager().findFragmentById(
                        R.id.main_guess_square));
        fragment.initActionBar(null);

        // Later resumes refresh the current category. Because the name equals
        // mCurrentCategoryName, that refresh shows no loading indicator.
        if (!mFirstFlag && mCurrentCategoryName != null) {
            getCategoryGuessHomeList(mCurrentCategoryName);
        }
        mFirstFlag = false;
    }

    private void initCategoryGroup() {
        // Needs at least one name. The first name becomes current and is drawn in the main color.
        mCurrentCategoryName = mSquareHotCategoryList.get(0);
        mSquareHotCategoryNameLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // One LayoutParams object with a 22dp right margin is shared by every label.
        layoutParams.setMargins(0, 0,
                (int) getResources().getDimension(R.dimen.margin_22dp), 0);
        for (int i = 0; i < mSquareHotCategoryList.size(); i++) {

            final String categoryName = mSquareHotCategoryList.get(i);
            final TextView textView = new TextView(getActivity());

            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.main));
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_color));
            }
            textView.setTextSize(13);
            textView.setText(mSquareHotCategoryList.get(i));


            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches first, then resets every label's color and highlights the tapped
                    // one.
                    getCategoryGuessHomeList(categoryName);
                    initCategoryTextColor();
                    textView.setTextColor(getResources().getColor(R.color.user_info_female_text));
                }
            });
            mSquareHotCategoryNameLayout.addView(textView);

        }
    }

    /**
     * Resets every category label to the normal text color, and assumes each child of the layout
     * is a TextView.
     */
    public void initCategoryTextColor() {
        for (int i = 0; i < mSquareHotCategoryNameLayout.getChildCount(); i++) {
            TextView textView = (TextView) mSquareHotCategoryNameLayout
                    .getChildAt(i);
            textView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Requests the square's hot data. The loading indicator starts after the request is issued and
     * stops as soon as the callback runs, whatever the result.
     */
    public void getHotInfo() {
        SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
        logic.getSquareHotInfo(createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                SquareEventArgs eventArgs = (SquareEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    MultiSquare multiSquare = eventArgs.getMultiSquare();
                    // On failure or null data nothing is touched, so the previous banner,
                    // categories and child fragment remain.
                    if (multiSquare != null && mSquareHotCategoryList != null) {
                        mSquareHotAdImageRes.clear();
                        // Banner data is copied first because initViewPager reads
                        // mSquareHotAdImageRes.
                        mSquareHotAdImageRes.addAll(multiSquare.getTopGuessList());
                        initViewPager();
                        mSquareHotCategoryList.clear();
						// Without category names the row is not rebuilt, and mCurrentCategoryName
						// keeps its earlier value.
						if (multiSquare.getCategoryNames() != null) {
							mSquareHotCategoryList.addAll(multiSquare.getCategoryNames());
							initCategoryGroup();
						}
                        mSquareSuperUserList.clear();
						if (multiSquare.getSuperUserList() != null) {
							mSquareSuperUserList.addAll(multiSquare.getSuperUserList());
						}
                        mSquareKindGuessList.clear();
						if (multiSquare.getAllGuessList() != null) {
							mSquareKindGuessList.addAll(multiSquare.getAllGuessList());
						}

                        // The lists are ArrayLists, so the Serializable casts hold. flag carries
                        // the first category name and is left out when there are none.
                        SquareKindsFragment squareKindsFragment = new SquareKindsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("super_users", (Serializable) mSquareSuperUserList);
                        bundle.putSerializable("kind_guesses", (Serializable) mSquareKindGuessList);
                        if (mSquareHotCategoryList.size() > 0) {

                            bundle.putString("flag", mSquareHotCategoryList.get(0));
                        }
                        squareKindsFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the replace go through even when the
                        // callback arrives after the activity has saved its state.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.square_kind_fragment, squareKindsFragment).commitAllowingStateLoss();
                    }
                }

            }
        }));

        startLoading();
    }

    /**
     * Rebuilds pages and dots from mSquareHotAdImageRes. With guesses g0, g1 and g2, the pages are
     * g2, g0, g1, g2, g0 and there are three dots, the first one red. Each copy's click opens the
     * same guess id as the real page it mirrors.
     */
    public void initViewPager() {
        mSquareHotAdImageList.clear();
        mSquareHotAdDotsList.clear();

        LinearLayout dotsLiner = (LinearLayout) mView.findViewById(R.id.square_hot_ad_dots_layout);
        dotsLiner.removeAllViews();

        LinearLayout.LayoutParams adImageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each dot is placed with a 30-pixel left margin, taken from these shared params.
        adImageParams.setMargins(30, 0, 0, 0);
        // Pages are padded with a copy of the last item in front and of the first item at the end so the pager can loop
        for (int i = 0; i < mSquareHotAdImageRes.size(); i++) {
            // temp fixes the index for the click listener, since i changes on each pass and cannot
            // be captured.
            final int temp = i;
            if (i == 0) {
                ImageView imageView = new ImageView(getActivity());
                ImageManager.displayImageDefault(mSquareHotAdImageRes.get(mSquareHotAdImageRes.size()-1).getThumbnailUrl(), imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "join_square_guess");
                        Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
                        intent.putExtra("guess_type_key", 5);
                        intent.putExtra("guess_id_key", mSquareHotAdImageRes.get(mSquareHotAdImageRes.size()-1).getGuessId());
                        getActivity().startActivity(intent);

                    }
                });

                mSquareHotAdImageList.add(imageView);
            }
            ImageView imageView = new ImageView(getActivity());
            ImageView dot = new ImageView(getActivity());

            if (i == 0)
                dot.setBackgroundResource(R.drawable.ic_square_hot_red_dot);
            else
                dot.setBackgroundResource(R.drawable.ic_square_hot_gray_dot);

            dot.setLayoutParams(adImageParams);

            ImageManager.displayImageDefault(mSquareHotAdImageRes.get(i).getThumbnailUrl(), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "join_square_guess");
                    Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
                    intent.putExtra("guess_type_key", 5);
                    intent.putExtra("guess_id_key", mSquareHotAdImageRes.get(temp).getGuessId());
                    getActivity().startActivity(intent);

                }
            });

            mSquareHotAdDotsList.add(dot);
            mSquareHotAdImageList.add(imageView);
            dotsLiner.addView(dot);
            if (i == mSquareHotAdImageRes.size() - 1) {

                ImageView image = new ImageView(getActivity());

                ImageManager.displayImageDefault(mSquareHotAdImageRes.get(0).getThumbnailUrl(), image);

                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "join_square_guess");
                        Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
                        intent.putExtra("guess_type_key", 5);
                        intent.putExtra("guess_id_key", mSquareHotAdImageRes.get(0).getGuessId());
                        getActivity().startActivity(intent);
                    }
                });

                mSquareHotAdImageList.add(image);
            }
        }

        // After the adapter picks up the new count, the pager starts on position 1, the first real
        // guess, not the leading copy.
        mViewPagerAdapter.notifyDataSetChanged();
        mSquareHotAdViewPager.setCurrentItem(1, false);
    }


    /**
     * Runs on the executor thread and only posts to the handler, which advances the index and
     * changes the page. From the last real page it returns to index 1. Example: 5 pages (n=3) go
     * 1, 2, 3, 1.
     */
    private class ScrollTask implements Runnable {
        /**
         * Page changes go through the handler because the pager's views may be changed only on the
         * thread that created them, not on this executor thread.
         */
        public void run() {
            mSquareHotAdHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Expects mCurrentCategoryName to be set first by initCategoryGroup. The loading indicator is
     * used only when the requested name differs from the current one.
     */
    private void getCategoryGuessHomeList(final String categoryName) {
        // Requesting the current category again, as onResume does, refreshes without the
        // indicator; a different name shows it.
        final boolean showLoading = !categoryName.equals(mCurrentCategoryName);
        final SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
        squareSearchEntity.setCategory(categoryName);
        squareSearchEntity.setQueryType(1);
        SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(LogicFactory.Type.SquareHot);
        logic.getCategoryGuessList(squareSearchEntity, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                if (showLoading) stopLoading();
                SquareEventArgs eventArgs = (SquareEventArgs) args;
                OperErrorCode errorCode = eventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    mSquareKindGuessList.clear();
                    // Replaces the guesses with the new category's list while keeping the super
                    // users from the last hot fetch.
                    mSquareKindGuessList.addAll(eventArgs.getGuessList());

                    SquareKindsFragment squareKindsFragment = new SquareKindsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("super_users", (Serializable) mSquareSuperUserList);
                    bundle.putSerializable("kind_guesses", (Serializable) mSquareKindGuessList);
                    bundle.putString("flag", categoryName);
                    squareKindsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.square_kind_fragment, squareKindsFragment).commitAllowingStateLoss();
                }
            }
        }));
        if (showLoading) startLoading();
        // The current name changes as soon as the request is sent, before the reply, so a second
        // tap on the same label is silent.
        mCurrentCategoryName = categoryName;
    }

    class SquareHotAdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts the padded list, which is n+2 pages for n guesses.
            return mSquareHotAdImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = null;
            // The stored ImageView itself is added and returned, so the same view objects are
            // reused whenever a page comes back; with no pages, null is returned.
            if (mSquareHotAdImageList.size() > 0) {
                ((ViewPager) container).addView(mSquareHotAdImageList.get(position));
                object = mSquareHotAdImageList.get(position);
            }
            return object;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

}
