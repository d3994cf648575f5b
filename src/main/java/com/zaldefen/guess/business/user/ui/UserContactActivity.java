/*
 * Shows the signed-in user's friends as a sorted, searchable list, in one of two modes picked by
 * the "source" intent extra. In the normal mode, tapping a row opens that user's detail screen and
 * swiping a row offers block and delete, both sent through UserLogic. In "group" mode, rows are
 * checkboxes, friends already in the passed group are filtered out, and the confirm button sends
 * the picked users to addFriendToGroup. contactList is the one list shared by the adapter, the
 * search filter and every callback, and getContactList reloads it from UserLogic on each resume.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.ContactAdapter;
import com.zaldefen.guess.business.user.ui.component.Sidebar;
import com.zaldefen.guess.business.user.util.Chinese2Spell;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 用户联系人界面
 */
public class UserContactActivity extends BaseActivity {

    /**
     * Shown through the list with the friends header view above it, so list positions are one
     * ahead of adapter indexes in the item click handlers.
     */
    private ContactAdapter adapter;
    /**
     * The same list object handed to the adapter. It is never reassigned, only cleared, refilled
     * or shrunk in place, which is how reloads and removals reach the list view.
     */
    private List<User> contactList = new ArrayList<User>();
    private List<String> blackList;
    private SwipeMenuListView listView;
    private Sidebar sidebar;
    private InputMethodManager inputMethodManager;
    private EditText query;
    private View mUsercContactfriendsHeader;
    private ImageButton clearSearch;
    private LinearLayout mUserContactAddFriend;
    /**
     * Read only by onResume. While false, every resume reloads the friend list.
     */
    private boolean hidden;
    /**
     * Holds the "source" extra. Only the value "group" switches on the invite mode; null or any
     * other value gives the normal contacts mode.
     */
    private String flag;
    private String groupId;

    /**
     * Maps the list row id to the User added on a tap, so a second tap on that row removes the
     * same object from selectedUserList.
     */
    private HashMap<Long, User> preUserHashMap = new HashMap<>();
    /**
     * Users ticked in group mode, in tap order. They are sent as a whole to addFriendToGroup when
     * the confirm button is tapped.
     */
    private List<User> selectedUserList = new ArrayList<>();
    /**
     * Members already in the group, read from the "groupList" extra only in group mode. It stays
     * null in normal mode, where getMinContactList is never called.
     */
    private List<User> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_contact);
        // The header holds the search box, clear button and add-friend entry, so those views are
        // looked up on this inflated layout, not on the activity.
        mUsercContactfriendsHeader = LayoutInflater.from(this).inflate(R.layout.layout_user_contact_friends_header,null);
        /*
           初始化view
         */
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mUserContactAddFriend = (LinearLayout) mUsercContactfriendsHeader.findViewById(R.id.user_contact_add_friend);
        listView = (SwipeMenuListView) findViewById(R.id.user_contact_listview);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        LinearLayout addFriendLayout = (LinearLayout)mUsercContactfriendsHeader.findViewById(R.id.add_friend_layout);
        query = (EditText)mUsercContactfriendsHeader.findViewById(R.id.query);
        clearSearch = (ImageButton) mUsercContactfriendsHeader.findViewById(R.id.search_clear);

        // Must be read before the adapter, click listeners and action bar are set up, because each
        // of them branches on flag.
        flag = getIntent().getStringExtra("source");

        //若为群聊邀请界面，则隐藏添加好友入口
        if(!"group".equals(flag)){
            addFriendLayout.setVisibility(View.VISIBLE);
        }
        else {
            // The group id and current member list exist only in the invite intent, so they are
            // read only on this branch.
            groupId = getIntent().getStringExtra("groupId");
            userList = (List<User>) getIntent().getExtras().getSerializable("groupList");
            addFriendLayout.setVisibility(View.GONE);
        }

        mUserContactAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserContactActivity.this,UserAddFriendsActivity.class);
                // Passes the current friend list on to the add-friends screen. It is cast to
                // Serializable so it can go into the intent.
                intent.putExtra("contact_list",(Serializable)contactList);
                startActivity(intent);
            }
        });

        // Lets the sidebar drive this list view.
        sidebar.setListView(listView);

        //set contact listview
        String strSearch = getString(R.string.title_group_search);
        query.setHint(strSearch);

        // The extra int argument picks the adapter constructor that draws checkbox rows for group
        // invites.
        if(!"group".equals(flag)) {
            adapter = new ContactAdapter(getActivity(), R.layout.layout_user_friend_item, contactList);
        }
        else {
            //若为群聊邀请界面，则adapter重载方法为带CheckBox的
            adapter = new ContactAdapter(getActivity(),R.layout.layout_user_friend_item,contactList,0);
        }

        // Passing false makes the header row unselectable, so taps on it never reach the item
        // click listeners below.
        listView.addHeaderView(mUsercContactfriendsHeader, null, false);
        listView.setAdapter(adapter);


        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter on every keystroke. The clear button shows only while there
                // is text; INVISIBLE keeps its layout space, so the search box does not jump.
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
                // Clearing the text fires onTextChanged, which hides the button, and the explicit
                // empty filter brings back the full list.
                query.getText().clear();
                adapter.getFilter().filter("");
            }
        });


        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard when the list is touched, unless the window is already
                // set to keep it hidden. Returning false leaves the touch to the list, so
                // scrolling and clicks still work.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getActivity().getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // Item order sets the index passed to onMenuItemClick: the first item added (block) is
        // index 0 and the second (delete) is index 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem joinItem = new SwipeMenuItem(getActivity());
                joinItem.setBackground(R.color.vertical_line_color);
                joinItem.setWidth(200);
                joinItem.setTitle(getString(R.string.user_group_black));
                joinItem.setTitleSize(18);
                joinItem.setTitleColor(0xFFFFFFFF);
                joinItem.setHeight((int)getResources().getDimension(R.dimen.height_60dp));
                joinItem.setExtraBackground(R.color.span_line);
                menu.addMenuItem(joinItem);
                //创建一个item
                SwipeMenuItem deteleItem = new SwipeMenuItem(getActivity());
                deteleItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                deteleItem.setWidth(250);
                deteleItem.setHeight((int)getResources().getDimension(R.dimen.height_60dp));
                deteleItem.setTitleSize(18);// 设置字体大小
                deteleItem.setTitle(getString(R.string.title_store_delete));// 设置显示的值
                deteleItem.setTitleColor(0xFFFFFFFF);// 设置显示的字体的颜色
                deteleItem.setExtraBackground(R.color.span_line);
                //添加一条菜单项
                menu.addMenuItem(deteleItem);
            }
        };

        // Swipe menus are only installed outside group mode, so block and delete are reachable
        // only from the plain contacts list.
        if(!"group".equals(flag)) {
            // set SwipeListener
            listView.setMenuCreator(creator);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracts one for the header row. For example, tapping the first contact
                    // arrives as position 1 and reads adapter item 0.
                    User fromUser = adapter.getItem(position-1);
                    // 进入用户详情页面
                    Intent intent = new Intent(getActivity(), SearchUserDetailActivity.class);
                    intent.putExtra("user_id",fromUser.getUserId());
                    startActivity(intent);
                }
            });
        }

        else {
            //若为群聊邀请界面则添加选择逻辑
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User user = adapter.getItem(position-1);
                    // Toggles the user's operationFlag and swaps the two checkbox images. On a
                    // first tap the user is added to the selection and remembered under the row
                    // id.
                    if(!user.isOperationFlag()) {
                        user.setOperationFlag(true);
                        //set checkbox
                        view.findViewById(R.id.user_group_select_down).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.user_group_select_up).setVisibility(View.GONE);
                        selectedUserList.add(user);
                        preUserHashMap.put(id,user);
                    }
                    //若是重复点击，还原原来状态
                    else {
                        user.setOperationFlag(false);
                        view.findViewById(R.id.user_group_select_down).setVisibility(View.GONE);
                        view.findViewById(R.id.user_group_select_up).setVisibility(View.VISIBLE);
                        // Removes the user that the first tap stored under this row id, so the
                        // selection shrinks by exactly that entry.
                        selectedUserList.remove(preUserHashMap.get(id));
                    }
                    // Redraws the rows, so the checkbox images follow each user's operationFlag
                    // rather than the recycled views.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        //set click listener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // The same User is used for the server call and for the local removal below.
                final User tobeBlaceUser = adapter.getItem(position);
                //判断是拉黑还是删除
                switch (index) {
                    case 0:
                        //拉黑
                        UserLogic blackLogic = (UserLogic)(LogicFactory.self().get(LogicFactory.Type.User));
                        // A successful block reloads the list from the server. The row itself is
                        // removed locally at once, without waiting for the reply.
                        blackLogic.blackFriend(tobeBlaceUser.getUserId(),createUIEventListener(new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                StatusEventArgs se=(StatusEventArgs)args;
                                OperErrorCode errorCode=se.getErrCode();
                                if(errorCode == OperErrorCode.Success)
                                {
                                    //调用刷新联系人界面，保证页面动态刷新
                                    refresh();
                                }
                            }
                        }));

                        contactList.remove(tobeBlaceUser);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        //删除好友
                        UserLogic logic = (UserLogic)(LogicFactory.self().get(LogicFactory.Type.User));
                        logic.deleteFriend(tobeBlaceUser.getUserId(),createUIEventListener(new EventListener() {
                            @Override
                            public void onEvent(EventId id, EventArgs args) {
                                StatusEventArgs se=(StatusEventArgs)args;
                                OperErrorCode errorCode=se.getErrCode();
                                // Only a failed delete triggers a reload; on success the local
                                // removal below already matches the server.
                                if(errorCode != OperErrorCode.Success)
                                {
                                    refresh();
                                }
                            }
                        }));

                        // Removed at once, like the block case; a failed delete reloads the list
                        // from the server, so the friend shows again.
                        contactList.remove(tobeBlaceUser);
                        adapter.copyList();
                        adapter.notifyDataSetChanged();

                        break;

                }
                // false : close the menu; true : dont close
                return false;
            }
        });

        initActionBar();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen. For example, coming back from the add-friends or
        // group screen shows the current friend list.
        if(!hidden) {
            refresh();
        }
    }
    public void refresh() {
        getContactList();
    }

    /**
     * 获取联系人列表并排序
     */
    private void getContactList() {
        UserLogic logic = (UserLogic)(LogicFactory.self().get(LogicFactory.Type.User));
        logic.getFriendList(null,createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs userEventArgs = (UserEventArgs)args;
                OperErrorCode errorCode = userEventArgs.getErrCode();
                if(errorCode == OperErrorCode.Success){
                    contactList.clear();
                    contactList.addAll(userEventArgs.getUserList());
                    //排序
                    Collections.sort(contactList, new Comparator<User>() {
                        @Override
                        public int compare(User lhs, User rhs) {
                            // Orders contacts by their header string, so users with the same
                            // header end up next to each other.
                            return lhs.getHeader().compareTo(rhs.getHeader());
                        }
                    });

                    //对于群聊来说，需要排除已经在群聊中的人员
                    if("group".equals(flag)){
                        //过滤已在群聊中的好友
                        getMinContactList(contactList,userList);
                    }

                    // Tells the adapter about the new contents of contactList, then redraws.
                    adapter.copyList();
                    adapter.notifyDataSetChanged();

                }
            }
        }));

        // Called after getFriendList returns. The matching stopLoading runs in the callback,
        // whatever the result code.
        startLoading();
    }

    /**
     * Sets the back button and title. The right button has two roles: in normal mode it opens the
     * group screen, and in group mode it becomes a confirm button.
     */
    private void initActionBar() {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        ImageView leftBtn = (ImageView) actionBar.findViewById(R.id.bar_left);
        ImageView rightBtn = (ImageView) actionBar.findViewById(R.id.bar_right);
        LinearLayout leftLinearLayout = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
        LinearLayout rightLinearLayout = (LinearLayout)actionBar.findViewById(R.id.operatorLinear);
        leftBtn.setImageResource(R.drawable.ic_common_back);
        rightBtn.setImageResource(R.drawable.ic_user_friends);
        TextView qcActionBar = actionBar.setTitle(getResources().getString(R.string.title_user_contact));
        qcActionBar.setTextColor(getResources().getColor(R.color.user_text_color));

        //后退
        leftLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //非群聊邀请界面时进入群组界面
        if(!"group".equals(flag)) {
            rightLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserContactActivity.this, UserGroupActivity.class);
                    startActivity(intent);
                }
            });
        }
        else {
            //若为群聊邀请界面则显示确认图标，提交所选好友
            rightBtn.setImageResource(R.drawable.ic_common_confirm);
            rightLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserLogic logic = (UserLogic)(LogicFactory.self().get(LogicFactory.Type.User));
                    // Sends the whole selection, including an empty one. The screen closes only on
                    // success; on failure it stays open with the selection kept, so the user can
                    // try again.
                    logic.addFriendToGroup(groupId,selectedUserList,createUIEventListener(new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs args) {
                            stopLoading();
                            StatusEventArgs se=(StatusEventArgs)args;
                            OperErrorCode errorCode=se.getErrCode();
                            if(errorCode == OperErrorCode.Success)
                            {
                                finish();
                            }
                        }
                    }));

                    startLoading();

                }
            });
        }

    }


    /**
     * Sets each user's header from the trimmed nickname. A blank nickname gets an empty header;
     * any other gets the value String2AlphaSingle returns for it.
     */
    private void initUserHeader(List<User> userList) {
        int length = userList.size();
        for( int i = 0; i < length; i++){
            String firstSpell;
            String userName = userList.get(i).getNickName().trim();
            if("".equals(userName))
            {
                firstSpell = "";
            }
            else {
                firstSpell = Chinese2Spell.String2AlphaSingle(userName);
            }

            userList.get(i).setHeader(firstSpell);
        }


    }

    /**
     * 对于进行群聊操作的成员,过滤已在群聊中的好友
     */
    private void getMinContactList(List<User> contactList, List<User> userList) {
        // For each group member, scans the contacts for a matching userId and removes the first
        // match. The break matters, because after a removal the indexes shift and outterLength no
        // longer fits. For example, contacts [A, B, C] and group [B] leave [A, C].
        int innerLength = userList.size();
        for (int i = 0;i < innerLength;i++){
            User groupUser = userList.get(i);
            int outterLength = contactList.size();
            for (int j = 0;j < outterLength;j++){
                User contactUser = contactList.get(j);
                if(groupUser.getUserId().equals(contactUser.getUserId())){
                    contactList.remove(contactUser);
                    break;
                }
            }
        }
    }

}
