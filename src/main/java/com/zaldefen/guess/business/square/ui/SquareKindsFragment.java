/*
 * Builds one category page of the square screen from its fragment arguments: a category flag, a
 * list of users and a list of guesses. onCreateView reads the arguments, inflates the layout and
 * fills the row of user avatars; onStart then fills a height table and lays out up to 11 guess
 * cards across four column containers, followed by a 'more' tile. mView is set in onCreateView and
 * read by both steps, so onStart relies on onCreateView having run first. The card layout reads
 * the height table, so the table must be filled before initGuessKindView is called.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.store.ui.component.RoundCornerImageView;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.util.ImageManager;

import java.util.List;

public class SquareKindsFragment extends BaseFragment {
    private View mView;

    private static List mListUsers = null;
    /**
     * Static, so each instance's onCreateView overwrites the one value that every instance of this
     * fragment reads.
     */
    private static List<User> mSuperUsers = null;

    private List<Guess> mSquareKindGuessList;
    /**
     * Read from the "flag" argument; initGuessKindView passes it as the "category" extra when the
     * 'more' tile is tapped.
     */
    private String mFlag = ""; //用来区分每部分的分类图片点击事件的具体跳转（hot\music\game...）
    /**
     * Twelve pixel heights filled in onStart: index i is the height of card i, and the entry at
     * the card count is the height of the 'more' tile.
     */
    private int[] layoutHeight = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, the flag stays "", no cards are built, and the user list keeps
        // whatever the static field already held.
        if(this.getArguments() != null){
            mFlag = this.getArguments().getString("flag");
            mSuperUsers = (List) this.getArguments().getSerializable("super_users");
            mSquareKindGuessList = (List) this.getArguments().getSerializable("kind_guesses");
        }
        mView = inflater.inflate(R.layout.fragment_square_kinds, container, false);
        // This must follow the inflate, because addSuperUsersView looks up its container through
        // mView.
        addSuperUsersView(mSuperUsers);
        return mView;
    }

    @Override
    public void onStart() {
        // There are twelve entries, one per slot. At most 11 cards plus one 'more' tile are laid
        // out, so index 11 is the highest ever read.
        layoutHeight = new int[]{
                (int) getResources().getDimension(R.dimen.height_240dp),
                (int) getResources().getDimension(R.dimen.height_202dp),
                (int) getResources().getDimension(R.dimen.height_155dp),
                (int) getResources().getDimension(R.dimen.height_259dp),
                (int) getResources().getDimension(R.dimen.height_260dp),
                (int) getResources().getDimension(R.dimen.height_193dp),
                (int) getResources().getDimension(R.dimen.height_211dp),
                (int) getResources().getDimension(R.dimen.height_154dp),
                (int) getResources().getDimension(R.dimen.height_144dp),
                (int) getResources().getDimension(R.dimen.height_240dp),
                (int) getResources().getDimension(R.dimen.height_192dp),
                (int) getResources().getDimension(R.dimen.height_153dp)};
        // Cards are rebuilt on every onStart; initGuessKindView first empties the four columns, so
        // coming back to the page does not stack duplicate cards.
        if(mSquareKindGuessList != null && mSquareKindGuessList.size() > 0){
            initGuessKindView(mView, mSquareKindGuessList, mFlag);
        }
        super.onStart();
    }

    /**
     * trends框下的用户头像和创建的列表
     * @param superUsersList 用户信息
     */
    private void addSuperUsersView(List<User> superUsersList){
        LinearLayout superUsersLayout = (LinearLayout) mView.findViewById(R.id.square_hot_super_users);
        int padding = superUsersLayout.getPaddingTop();

        // A single LayoutParams object is shared by every user column. The same holds for the
        // image and text params below, so changing one changes all of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.width_30dp), 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.height_38dp),
                (int) getResources().getDimension(R.dimen.height_38dp));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, (int) getResources().getDimension(R.dimen.margin_10dp), 0, 0);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Each user becomes a vertical column: an avatar above a nickname, added left to right in
        // list order. An empty list adds nothing.
        int length = superUsersList.size();
        for(int i = 0; i < length; i++){
            final User currentUser = superUsersList.get(i);
            LinearLayout linearLayout = new LinearLayout(mView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);

            CircleImageView circleImageView = new CircleImageView(mView.getContext());
            circleImageView.setUser(currentUser);
            ImageManager.displayPortrait(currentUser.getPortraitURL(), circleImageView);
            circleImageView.setLayoutParams(imageParams);

            TextView textView = new TextView(mView.getContext());
            textView.setText(currentUser.getNickName());
            textView.setTextColor(getResources().getColor(R.color.text_color));
            // Long nicknames are kept to one line of at most 5 ems and cut off with an ellipsis at
            // the end.
            textView.setMaxEms(5);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(12);
            textView.setLayoutParams(textParams);

            //用户信息详情点击事件
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an avatar opens the user detail screen, keyed by that user's id.
                    Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
                    i.putExtra("user_id", currentUser.getUserId());
                    startActivity(i);
                }
            });

            linearLayout.addView(circleImageView);
            linearLayout.addView(textView);
            superUsersLayout.addView(linearLayout);
        }
    }

    /**
     * 精选列表
     * @param view
     * @param listUsersList 用户信息
     */
    private void addListUsersView(View view, List listUsersList){
        LinearLayout listUsersLayout = (LinearLayout) view.findViewById(R.id.square_hot_list_user);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.width_39dp), 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.height_38dp),
                (int) getResources().getDimension(R.dimen.height_38dp));

        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userNameParams.setMargins(0, (int) getResources().getDimension(R.dimen.margin_10dp), 0, 0);

        LinearLayout.LayoutParams listNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listNameParams.setMargins(0, (int) getResources().getDimension(R.dimen.padding_5dp), 0, 0);

        // Only the list's size is used. Each entry gets the default portrait and two fixed string
        // resources, whatever the entry holds.
        int length = listUsersList.size();
        for(int i = 0; i < length; i++){
            LinearLayout linearLayout = new LinearLayout(view.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);

            CircleImageView circleImageView = new CircleImageView(view.getContext());
            circleImageView.setImageResource(R.drawable.default_portrait);
            circleImageView.setLayoutParams(imageParams);

            TextView userNameTextView = new TextView(view.getContext());
            userNameTextView.setText(R.string.tip_square_list_user_name);  //用户名需要获取数据
            userNameTextView.setTextColor(getResources().getColor(R.color.text_color));
            userNameTextView.setTextSize(11);
            userNameTextView.setLayoutParams(userNameParams);

            TextView listNameTextView = new TextView(getActivity());
            listNameTextView.setText(R.string.tip_square_list_name); //精选名称需要获取数据
            listNameTextView.setTextColor(getResources().getColor(R.color.main));
            listNameTextView.setTextSize(11);
            listNameTextView.setLayoutParams(listNameParams);

            linearLayout.addView(circleImageView);
            linearLayout.addView(userNameTextView);
            linearLayout.addView(listNameTextView);
            listUsersLayout.addView(linearLayout);
        }
    }

    private void getGuessKindData(int flag){
    }

    /**
     *
     * @param view View
     * @param guessList 投吧数据
     * @param flag 用来区分点击‘更多’时的跳转
     */
    private void initGuessKindView(View view, List<Guess> guessList, final String flag){
        // Eleven card slots plus one 'more' slot make twelve, which matches the length of
        // layoutHeight.
        int layoutTotalNum = 11;

        LinearLayout topLeftLayout = (LinearLayout) view.findViewById(R.id.square_hot_layout_top_left);
        LinearLayout topRightLayout = (LinearLayout) view.findViewById(R.id.square_hot_layout_top_right);
        LinearLayout bottomLeftLayout = (LinearLayout) view.findViewById(R.id.square_hot_layout_bottom_left);
        LinearLayout bottomRightLayout = (LinearLayout) view.findViewById(R.id.square_hot_layout_bottom_right);

        // Clearing all four columns before adding makes a repeated call replace the earlier cards
        // instead of appending to them.
        if(topLeftLayout != null || topRightLayout != null || bottomLeftLayout != null || bottomRightLayout != null){
            topLeftLayout.removeAllViews();
            topRightLayout.removeAllViews();
            bottomLeftLayout.removeAllViews();
            bottomRightLayout.removeAllViews();
        }

        int length = 0; //需要布局的数量
        // The card count is capped at 11. For example, 3 guesses give 3 cards, while 11 or 20
        // guesses give 11, and the rest are reached only through 'more'.
        if(guessList.size() < layoutTotalNum + 1){
            length = guessList.size();
        }else{
            length = layoutTotalNum; //最多布局11个，留一个位置给‘更多’
        }

        for(int i = 0; i < length; i++){
            final Guess currentGuess = guessList.get(i);

            View includeView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_square_kind_guess_item, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight[i]);
            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_13dp));

            CircleImageView portraitView = (CircleImageView) includeView.findViewById(R.id.square_kind_fragment_portrait);
            RoundCornerImageView guessImageView = (RoundCornerImageView) includeView.findViewById(R.id.square_kind_fragment_guess_image);
            TextView guessTitleView = (TextView) includeView.findViewById(R.id.square_kind_fragment_guess_content);
            TextView reviewSizeView = (TextView) includeView.findViewById(R.id.square_kind_fragment_talk_num);
            TextView nickNameView = (TextView) includeView.findViewById(R.id.square_kind_fragment_nickname);

            includeView.setLayoutParams(layoutParams);

            // Tapping a card opens the guess detail screen, keyed by that guess's id along with a
            // fixed guess type value.
            includeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
                    intent.putExtra("guess_type_key", 5);
                    intent.putExtra("guess_id_key", currentGuess.getGuessId());
                    getActivity().startActivity(intent);
                }
            });

            portraitView.setUserId(currentGuess.getUserId());
            ImageManager.displayPortrait(currentGuess.getPortraitUrl(), portraitView);

            ImageManager.displayImageDefault(currentGuess.getThumbnailUrl(), guessImageView);
            guessTitleView.setText(currentGuess.getContent());
            reviewSizeView.setText(String.valueOf(currentGuess.getCommentNum()));
            nickNameView.setText(currentGuess.getNickname());

            // Even positions go to the left and odd ones to the right. Cards 0, 2 and 4 fill
            // top-left; 6, 8 and 10 fill bottom-left; 1, 3 and 5 fill top-right; 7 and 9 fill
            // bottom-right.
            if(i % 2 == 0){
                if(i >= 5){
                    bottomLeftLayout.addView(includeView);
                }else{
                    topLeftLayout.addView(includeView);
                }
            }else{
                if(i > 5){
                    bottomRightLayout.addView(includeView);
                }else{
                    topRightLayout.addView(includeView);
                }
            }
        }
        //‘更多’控件加载
        RoundCornerImageView moreImageView = new RoundCornerImageView(getActivity());
        moreImageView.setImageResource(R.drawable.ic_square_hot_kind_more);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight[length]);
        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_13dp));
        moreImageView.setLayoutParams(layoutParams);
        moreImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tile is always appended to the bottom-right column, after any cards placed there, so
        // it appears even when the list has fewer than 12 guesses.
        bottomRightLayout.addView(moreImageView);

        //‘更多’控件点击事件
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入分类投吧界面
                Intent intent = new Intent(getActivity(), SquareTopicDetailActivity.class);
                // The category flag from the arguments tells the topic detail screen which
                // category to show.
                intent.putExtra("category",flag);
                startActivity(intent);
            }
        });
    }
}
