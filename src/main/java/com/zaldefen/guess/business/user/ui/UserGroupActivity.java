/*
 * Shows the user's friend groups in a swipeable list, below a header that holds a search box and
 * an add-group row. Groups are loaded asynchronously through the user logic on create and again on
 * every resume, and each load refills friendGroupList in place. The adapter shows that list unless
 * a search has swapped in a filtered copy. Tapping a group opens its member screen with the
 * group's id and name. Swiping a row left reveals two buttons, and the second one deletes the
 * group remotely and from both lists locally. The add-group row hands over to the group creation
 * screen and closes this one.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.FriendGroup;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGroupActivity extends BaseActivity {

    private SwipeMenuListView mUserGroupListView;
    private LinearLayout mUserGroupAddGroupLayout;
    private View mUserGroupHeader;

    /**
     * Master list of groups, refilled in place by the loader so the adapter's reference to it
     * stays valid; the adapter shows it directly unless a search result list has replaced it.
     */
    private List<FriendGroup> friendGroupList = new ArrayList<FriendGroup>();
    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);

        mUserGroupListView = (SwipeMenuListView) findViewById(R.id.user_group_list_view);

        // Inflated without a parent so it can be added as a list header; it holds the search box,
        // the add-group row and the header title.
        mUserGroupHeader = LayoutInflater.from(this).inflate(R.layout.layout_user_contact_friends_header, null);
        mUserGroupAddGroupLayout = (LinearLayout) mUserGroupHeader.findViewById(R.id.user_contact_add_friend);

        TextView mUserGroupListHeader = (TextView) mUserGroupHeader.findViewById(R.id.user_group_list_header);
        TextView mUserGroupAddGroup = (TextView) mUserGroupHeader.findViewById(R.id.user_group_add_group);

        mUserGroupAddGroup.setText(R.string.user_group_add_group);
        mUserGroupListHeader.setVisibility(View.VISIBLE);

        // onResume also calls getGroupList, so the list is requested again each time the screen
        // returns to the foreground.
        getGroupList();

        // The adapter starts out holding friendGroupList itself, so the loader's refills appear
        // once notifyDataSetChanged is called.
        adapter = new GroupAdapter(this, R.layout.layout_user_group_item, friendGroupList);

        // The header is added before setAdapter, which older Android versions require for header
        // views; it shifts every group row down by one position.
        mUserGroupListView.addHeaderView(mUserGroupHeader);
        mUserGroupListView.setAdapter(adapter);

        mUserGroupAddGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGroupActivity.this, UserGroupAddFriendActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack; the creation screen starts
                // a new instance once a group is saved.
                finish();
            }
        });


        mUserGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the header-wrapping adapter, which returns null for the
                // header row, so the check below ignores header clicks and every other position
                // maps straight to a group.
                FriendGroup friendGroup = (FriendGroup) parent.getAdapter().getItem(position);
                if (friendGroup == null) {
                    return;
                }
                Intent intent = new Intent(UserGroupActivity.this, UserGroupFriendsActivity.class);
                intent.putExtra("groupId", friendGroup.getGroupId());
                intent.putExtra("groupName", friendGroup.getGroupName());
                startActivity(intent);
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the list for each row and builds the same two buttons every time, each 200
            // wide: index 0 is the span_line-coloured item titled by title_store_cancel, and index
            // 1 is the red delete item.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(UserGroupActivity.this.getActivity());
                // set item background
                openItem.setBackground(R.color.span_line);
                // set item width
                openItem.setWidth(200);
                // set item title
                openItem.setTitle(getString(R.string.title_store_cancel));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        UserGroupActivity.this.getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(200);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                deleteItem.setTitle(getString(R.string.user_group_delete));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mUserGroupListView.setMenuCreator(creator);

        // 点击列表删除一项
        mUserGroupListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // adapter.getItem reads whichever list the adapter currently shows, so during a
                // search the position refers to the filtered list.
                final FriendGroup group = (FriendGroup) adapter.getItem(position);
                switch (index) {
                    // Index 0 is the first button built by the creator; tapping it does nothing
                    // except let the menu close.
                    case 0:
                        break;
                    case 1:
                        // The delete request goes to the logic layer and the row is removed
                        // locally straight away, without waiting for the callback, which only
                        // reads the error code.
                        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
                        logic.deleteGroup(group.getGroupId(), new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                StatusEventArgs statusEvent = (StatusEventArgs) args;
                                OperErrorCode errorCode = statusEvent
                                        .getErrCode();
                                if (errorCode == OperErrorCode.Success) {
                                }
                            }
                        });
                        friendGroupList.remove(group);
                        // During a search the adapter holds a separate result list, so the group
                        // must be removed from that list as well; when both references point to
                        // the same list, one remove is enough.
                        if (adapter.groupList != friendGroupList) {
                            adapter.groupList.remove(group);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Returning false lets SwipeMenuListView close the opened menu after the click.
                return false;
            }
        });

        // open the right to left swipe item
        mUserGroupListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        EditText query = (EditText) mUserGroupHeader.findViewById(R.id.query);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text replaces the adapter's list with a new filtered copy; clearing
                // the box points the adapter back at friendGroupList, so later loads and deletions
                // show again.
                if (!StringUtil.isEmpty(s.toString())) {
                    List<FriendGroup> searchGroups = searchGroupByKeyword(s.toString(), friendGroupList);
                    adapter.setGroupList(searchGroups);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setGroupList(friendGroupList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        initActionBar();
    }

    /**
     * Builds a new list of the groups whose name contains key as a case-sensitive substring,
     * keeping the source order; for example key "fam" keeps "family" and "my fam" but not
     * "Family". The source list is left unchanged.
     */
    private List<FriendGroup> searchGroupByKeyword(String key, List<FriendGroup> sourceGroupList) {
        List<FriendGroup> groupList = new ArrayList<FriendGroup>();

        int length = sourceGroupList.size();
        for (int i = 0; i < length; i++) {
            String groupName = sourceGroupList.get(i).getGroupName();
            if (groupName.contains(key)) {
                groupList.add(sourceGroupList.get(i));
            }
        }

        return groupList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGroupList();
    }

    /**
     * Requests the groups asynchronously and shows the loading indicator right after issuing the
     * request. The callback hides the indicator for every result, but only a success replaces the
     * contents of friendGroupList, so after a failure the old list stays on screen.
     */
    private void getGroupList() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(
                LogicFactory.Type.User);
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs userEvent = (UserEventArgs) args;
                OperErrorCode errorCode = userEvent.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    // clear and addAll keep the same list object, which the adapter may still
                    // hold, instead of assigning a new one.
                    friendGroupList.clear();
                    friendGroupList.addAll(userEvent.getFriendGroupList());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        logic.getFriendGroupList(createUIEventListener(listener));
        startLoading();
    }

    /**
     * Minimal adapter over a swappable list; every row uses the same layout and shows only the
     * group name.
     */
    private class GroupAdapter extends BaseAdapter {

        private int mResourceId;
        private List<FriendGroup> groupList;

        public GroupAdapter(Context context, int resource, List<FriendGroup> objects) {
            groupList = objects;
            mResourceId = resource;
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendGroup friendGroup = (FriendGroup) getItem(position);
            View view;
            // Reuses the recycled row when the list offers one, and inflates the layout only for
            // new rows.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        mResourceId, null);
            } else {
                view = convertView;
            }

            TextView groupName = (TextView) view.findViewById(R.id.user_group_list_name);

            // A row whose layout lacks the name view is returned without text.
            if (groupName != null) {
                groupName.setText(friendGroup.getGroupName());
            }

            return view;
        }

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as the
         * search watcher does.
         */
        public void setGroupList(List<FriendGroup> groupList) {
            this.groupList = groupList;
        }
    }

    /**
     * The left area closes the screen, and the right area is made invisible, which hides it but
     * keeps its space in the bar.
     */
    private void initActionBar() {
        QCActionBar actionbar = (QCActionBar) findViewById(R.id.user_group_actionbar);
        ImageView back = (ImageView) actionbar.findViewById(R.id.bar_left);

        LinearLayout iconLayout = (LinearLayout) actionbar .findViewById(R.id.iconLinear);//返回键布局
        LinearLayout operationLayout = (LinearLayout) actionbar .findViewById(R.id.operatorLinear);//右边布局

        back.setImageResource(R.drawable.ic_common_back);

        TextView title = actionbar.setTitle(getResources().getString(R.string.user_group_action_bar));
        title.setTextColor(getResources().getColor(R.color.user_text_color));

        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        operationLayout.setVisibility(View.INVISIBLE);
    }
}
