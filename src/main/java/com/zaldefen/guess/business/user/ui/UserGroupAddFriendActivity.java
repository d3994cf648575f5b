/*
 * Lets the user name a new friend group and pick its members from the contact list. Contacts are
 * fetched asynchronously, sorted by header, and shown below a header that holds the name field and
 * a strip of chosen avatars. Each row tap toggles the contact's operation flag, adding or removing
 * a circular copy of its avatar in the strip and the contact in the selected list. The strip is
 * resized between its empty and filled heights as avatars come and go. The confirm area validates
 * the name and selection, sends the new group through the user logic and, on success, opens the
 * group list screen and closes this one.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.ContactAdapter;
import com.zaldefen.guess.business.user.ui.component.Sidebar;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UserGroupAddFriendActivity extends BaseActivity {
    private LinearLayout mUserGroupAddFriendLayout;
    private View mUserGroupAddUserHeader;
    private EditText mUserGroupName;
    private ListView mUserGroupListView;

    private ContactAdapter adapter;
    private Sidebar sidebar;

    /**
     * The same list object is passed to the adapter, and the loader refills it in place rather
     * than replacing it.
     */
    private List<User> contactList;
    /**
     * Members to send with the new group; the click toggle keeps it in step with the avatars in
     * the strip.
     */
    private List<User> mUserGroupSelectedList = new ArrayList<User>();

    /**
     * Layout params of the avatar strip, kept and changed in place: height 60 while the strip is
     * empty and 180 once it holds an avatar.
     */
    private ViewGroup.LayoutParams params;

    // selected avatar views and users, keyed by list item id
    private HashMap<Long, ImageView> preViewHashMap = new HashMap<Long, ImageView>();
    private HashMap<Long, User> preUserHashMap = new HashMap<Long, User>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_add_friend);

        contactList = new ArrayList<User>();

        mUserGroupAddUserHeader = LayoutInflater.from(this).inflate(R.layout.layout_user_group_add_friend_header, null);
        mUserGroupAddFriendLayout = (LinearLayout) mUserGroupAddUserHeader.findViewById(R.id.user_group_show_selected);
        mUserGroupName = (EditText) mUserGroupAddUserHeader.findViewById(R.id.user_group_name);

        params = mUserGroupAddFriendLayout.getLayoutParams();
        params.height = 60;
        mUserGroupAddFriendLayout.setLayoutParams(params);

        mUserGroupListView = (ListView) findViewById(R.id.user_group_select_listview);

        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(mUserGroupListView);

        // Added as non-selectable, so the header itself takes no item clicks, but list positions
        // still count it; that is why the click handler uses position - 1.
        mUserGroupListView.addHeaderView(mUserGroupAddUserHeader, null, false);

        adapter = new ContactAdapter(this, R.layout.layout_user_friend_item, contactList, 0);

        mUserGroupListView.setAdapter(adapter);

        getContactList();

        mUserGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position 1 is adapter item 0 because of the single header above it.
                User user = adapter.getItem(position - 1);

                ImageView portraitView = (ImageView) view.findViewById(R.id.avatar);

                CircleImageView topPortraitView = new CircleImageView(mUserGroupAddFriendLayout.getContext());
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Snapshots the row's current avatar through its drawing cache and takes a copy
                // before caching is turned off again, so the strip image no longer depends on the
                // cache.
                portraitView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(portraitView.getDrawingCache());
                topPortraitView.setImageBitmap(bitmap);
                portraitView.setDrawingCacheEnabled(false);

                // The operation flag is the selection state: false means the user is not yet
                // chosen, so this branch selects them; the else branch undoes a selection using
                // the view and user stored under the same id.
                if (!user.isOperationFlag()) {
                    // The strip grows from 60 to 180 only when the first avatar is about to be
                    // added.
                    if (mUserGroupAddFriendLayout.getChildCount() <= 0) {
                        params.height = 180;
                        mUserGroupAddFriendLayout.setLayoutParams(params);
                    }
                    imageParams.setMargins(40, 0, 0, 0);
                    topPortraitView.setLayoutParams(imageParams);
                    topPortraitView.setBackgroundResource(R.color.white);

                    user.setOperationFlag(true);

                    view.findViewById(R.id.user_group_select_down).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.user_group_select_up).setVisibility(View.GONE);

                    mUserGroupSelectedList.add(user);
                    mUserGroupAddFriendLayout.addView(topPortraitView);

                    // Stored by id so that a later tap on the same row finds which avatar view and
                    // user to remove.
                    preViewHashMap.put(id, topPortraitView);
                    preUserHashMap.put(id, user);
                } else {
                    user.setOperationFlag(false);

                    view.findViewById(R.id.user_group_select_down).setVisibility(View.GONE);
                    view.findViewById(R.id.user_group_select_up).setVisibility(View.VISIBLE);

                    mUserGroupAddFriendLayout.removeView(preViewHashMap.get(id));
                    mUserGroupSelectedList.remove(preUserHashMap.get(id));

                    // The strip shrinks back to 60 after the last avatar is removed.
                    if (mUserGroupAddFriendLayout.getChildCount() <= 0) {
                        params.height = 60;
                        mUserGroupAddFriendLayout.setLayoutParams(params);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        initActionBar();
    }

    /**
     * Fetches the friend list asynchronously and shows the loading indicator after issuing the
     * request; the callback always hides it, and only a success replaces the contacts.
     */
    private void getContactList() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(
                LogicFactory.Type.User);
        EventListener listener = new EventListener() {

            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs userEvent = (UserEventArgs) args;
                OperErrorCode errorCode = userEvent.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    contactList.clear();
                    contactList.addAll(userEvent.getUserList());

                    // sort contacts by header letter
                    Collections.sort(contactList, new Comparator<User>() {
                        @Override public int compare(User lhs, User rhs) {
                            return lhs.getHeader().compareTo(rhs.getHeader());
                        }
                    });

                    adapter.copyList();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        logic.getFriendList(null, createUIEventListener(listener));
        startLoading();
    }

    private void initActionBar() {
        QCActionBar actionbar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView back = (ImageView) actionbar.findViewById(R.id.bar_left);
        ImageView confirm = (ImageView) actionbar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout) actionbar.findViewById(R.id.iconLinear);//返回键布局
        LinearLayout operationLayout = (LinearLayout) actionbar .findViewById(R.id.operatorLinear);//右边布局

        back.setImageResource(R.drawable.ic_common_back);
        confirm.setImageResource(R.drawable.ic_common_confirm);
        TextView title = actionbar.setTitle(getResources().getString(R.string.title_user_group_add_group));
        title.setTextColor(getResources().getColor(R.color.user_text_color));

        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Nothing is sent unless checkInput passes. On success this opens a new group list screen,
        // replacing the one that finished itself when it opened this screen, and then closes this
        // one; on failure only the loading indicator is removed and the screen stays open.
        operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    UserLogic logic = (UserLogic) LogicFactory.self().get(
                            LogicFactory.Type.User);

                    EventListener listener = new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            stopLoading();
                            StatusEventArgs statusEvent = (StatusEventArgs) args;
                            OperErrorCode errorCode = statusEvent
                                    .getErrCode();
                            if (errorCode == OperErrorCode.Success) {
                                Intent intent = new Intent(UserGroupAddFriendActivity.this, UserGroupActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    };

                    // Sends the name text as typed, without trimming, together with the selected
                    // users in the order they were tapped.
                    logic.addFriendGroup(mUserGroupName.getText().toString(), mUserGroupSelectedList, createUIEventListener(listener));
                    startLoading();
                }
            }
        });
    }

    /**
     * Checks the name first and the selection second, and shows a notification for the first
     * failing check only; a name made only of spaces counts as non-empty, because
     * TextUtils.isEmpty checks length alone.
     */
    private boolean checkInput() {
        boolean isOk = false;
        if (TextUtils.isEmpty(mUserGroupName.getText().toString())) {
            Notification.showNotification(getActivity(), getString(R.string.tip_user_group_add_name));
        } else if (mUserGroupSelectedList.size() < 1) {
            Notification.showNotification(getActivity(), getString(R.string.tip_user_group_add_people));
        } else {
            isOk = true;
        }

        return isOk;
    }
}
