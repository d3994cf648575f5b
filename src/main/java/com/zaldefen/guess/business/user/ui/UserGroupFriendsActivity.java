/*
 * Shows the members of one friend group, picked by the groupId and groupName intent extras, in a
 * swipeable list with a search box in its header, and lets the user rename the group. onCreate
 * wires the filter, a row tap that opens the user detail screen, an add-friends entry that opens
 * UserContactActivity, and a swipe menu whose delete item removes a member locally and through
 * UserLogic. onResume reloads the members through UserLogic.getFriendList each time the screen
 * comes back, refilling userList in place. Renaming happens in the action bar: the edit icon
 * unlocks the name field, and the keyboard Done action sends the new name through updateGroupName.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.ContactAdapter;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserGroupFriendsActivity extends BaseActivity {
    private SwipeMenuListView mUserGroupListView;
    /**
     * Member list handed to the adapter. The swipe-delete and add-friends handlers also read it,
     * so it is refilled in place and never reassigned.
     */
    private List<User> userList = new ArrayList<>();
    private ContactAdapter adapter;
    private View mUserGroupHeader;
    private LinearLayout mUserGroupAddFriends;
    private EditText query;
    private ImageButton clearSearch;
    /**
     * Read once from the launching intent and sent with every UserLogic call and with the
     * add-friends intent.
     */
    private String groupId;
    /**
     * Holds the last name the server accepted. The rename flow writes the field back to this value
     * when the new name is rejected or left empty.
     */
    private String groupName;
    private InputMethodManager inputMethodManager;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_friend);
        // The search box, the add-friends row and the count title live in this header view, not in
        // the activity layout, so they are looked up on mUserGroupHeader.
        mUserGroupHeader = LayoutInflater.from(this).inflate(R.layout.layout_user_contact_friends_header, null);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
        title = (TextView) mUserGroupHeader.findViewById(R.id.user_group_list_header);
        mUserGroupListView = (SwipeMenuListView) findViewById(R.id.user_group_listview);
        mUserGroupAddFriends = (LinearLayout) mUserGroupHeader.findViewById(R.id.user_contact_add_friend);
        query = (EditText) mUserGroupHeader.findViewById(R.id.query);
        clearSearch = (ImageButton) mUserGroupHeader.findViewById(R.id.search_clear);
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        title.setText(null);
        title.setVisibility(View.VISIBLE);
        // The trailing 2 is a mode argument to ContactAdapter whose effect is not shown here. The
        // adapter is given the same userList object the activity keeps changing.
        adapter = new ContactAdapter(this, R.layout.layout_user_contact_group_item, userList, 2);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the adapter's filter with the whole current text.
                // INVISIBLE rather than GONE keeps the clear button's space, so the search box
                // does not shift when the button appears.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the Editable also fires onTextChanged with an empty sequence, which
                // hides the clear button again.
                query.getText().clear();
                adapter.getFilter().filter("");
            }
        });
        // The header is added before setAdapter, an order older ListView versions require. Passing
        // false for isSelectable stops the header row from being treated as a clickable item.
        mUserGroupListView.addHeaderView(mUserGroupHeader, null, false);
        mUserGroupListView.setAdapter(adapter);
        mUserGroupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the list is touched while a view has focus. Returning
                // false leaves the touch unconsumed, so scrolling and item clicks still work.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        mUserGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view, so list positions are shifted by one
                User user = adapter.getItem(position - 1);
                Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
                i.putExtra("user_id", user.getUserId());
                startActivity(i);
            }
        });
        mUserGroupAddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGroupFriendsActivity.this, UserContactActivity.class);
                intent.putExtra("source", "group");
                intent.putExtra("groupId", groupId);
                // The cast works because userList is an ArrayList, which is Serializable. The list
                // goes into the intent together with source "group" and the groupId.
                intent.putExtra("groupList", (Serializable) userList);
                startActivity(intent);
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(R.color.span_line);
                // Both swipe buttons are 200 pixels wide with 18-size white titles. Their order in
                // the menu sets the index that onMenuItemClick receives: 0 for the first item, 1
                // for the delete item.
                openItem.setWidth(200);
                openItem.setTitle(R.string.title_store_cancel);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(200);
                deleteItem.setTitleSize(18);
                deleteItem.setTitle(R.string.title_store_delete);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mUserGroupListView.setMenuCreator(creator);
        mUserGroupListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // Only index 1, the delete button, does anything. A tap on the first button falls
                // through to default and simply returns.
                User user = adapter.getItem(position);
                switch (index) {
                    case 1:
                        // The member is removed from the list and the adapter is refreshed before
                        // the server call. The row therefore disappears at once, whatever
                        // errorCode the callback later reports.
                        userList.remove(user);
                        adapter.notifyDataSetChanged();
                        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
                        logic.deleteFriendFromGroup(groupId, user, new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                                if (errorCode == OperErrorCode.Success) {

                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
                // Returning false lets the swipe list close the opened menu after the tap.
                return false;
            }
        });

        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, and not only in onCreate, means members added on UserContactActivity
        // show up when the user comes back to this screen.
        getFriendList();
    }

    /**
     * Turns the action bar into a group-name editor. The group_name EditText is shown, filled with
     * groupName and disabled, and the plain title and the right-hand icon are hidden. The whole
     * icon area acts as the back button.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.user_group_actionbar);
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        ImageView group = (ImageView) actionBar.findViewById(R.id.bar_right);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout layout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        ImageView editGroupName = (ImageView) actionBar.findViewById(R.id.edit);
        TextView title = (TextView) actionBar.findViewById(R.id.title);
        EditText editText = (EditText) actionBar.findViewById(R.id.group_name);
        editText.setVisibility(View.VISIBLE);
        editText.setText(groupName);
        editText.setEnabled(false);
        title.setVisibility(View.GONE);
        editGroupName.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_common_back);
        group.setImageResource(R.drawable.ic_user_friends);
        group.setVisibility(View.GONE);
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        editGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput opens the keyboard if it is hidden. The cursor is moved to the
                // end of the current name, and the field is enabled and focused. Its text turns
                // black while it is being edited.
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                editText.setSelection(editText.getText().toString().length());
                editText.setEnabled(true);
                editText.requestFocus();
                editText.setSelectAllOnFocus(true);
                editText.setTextColor(getResources().getColor(R.color.black));
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, but only IME_ACTION_DONE leads
                // to a save. The field is locked again and its text turns white before the request
                // is sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.setEnabled(false);
                    editText.setTextColor(getResources().getColor(R.color.white));
                    UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
                    FriendGroup friendGroup = new FriendGroup();
                    friendGroup.setGroupId(groupId);
                    friendGroup.setGroupName(editText.getText().toString());
                    // Only a non-empty name is sent. Worked example: groupName is "A" and the user
                    // types "B". On success groupName becomes "B". On any other errorCode the
                    // field shows "A" again.
                    if (!TextUtils.isEmpty(friendGroup.getGroupName())) {
                        logic.updateGroupName(friendGroup, createUIEventListener(new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                OperErrorCode errorCode = ((StatusEventArgs) args).getErrCode();
                                if (errorCode == OperErrorCode.Success) {
                                    groupName = friendGroup.getGroupName();
                                } else {
                                    editText.setText(groupName);
                                }
                            }
                        }));
                    } else {
                        // empty name: restore the previous group name
                        editText.setEnabled(false);
                        editText.setBackgroundResource(R.color.main);
                        editText.setTextColor(getResources().getColor(R.color.white));
                        // groupName holds the last successfully saved name, so an empty entry
                        // restores that name.
                        editText.setText(groupName);
                    }
                }
                // Returning false leaves the editor action unconsumed, so the framework still
                // applies its default handling.
                return false;
            }
        });
    }

    /**
     * startLoading runs right after the request is issued, and stopLoading runs in the callback
     * for every result. On success userList is cleared and refilled from the event, then copyList
     * and notifyDataSetChanged update the adapter. On failure the list keeps its previous
     * contents.
     */
    private void getFriendList() {
        UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
        logic.getFriendList(groupId, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs userEventArgs = (UserEventArgs) args;
                OperErrorCode errorCode = userEventArgs.getErrCode();
                if (errorCode == OperErrorCode.Success) {
                    userList.clear();
                    userList.addAll(userEventArgs.getUserList());
                    adapter.copyList();
                    adapter.notifyDataSetChanged();
                }
            }
        }));
        startLoading();
    }
}
