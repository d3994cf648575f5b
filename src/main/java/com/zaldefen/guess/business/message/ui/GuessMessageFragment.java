/*
 * Shows one page of messages of a single type and lets the user clear them all or open one. The
 * type comes from the fragment arguments, and each onResume reloads the first 30 messages through
 * MessageLogic. A load or a successful delete-all replaces messageList, and the same list
 * reference is handed to GuessMessageAdapter so both always point at one list. Tapping a row
 * reports that message as read, recolours it once the report succeeds, and opens
 * SocialMessageActivity for type 2 or MessageDetailActivity for any other type.
 */
package com.zaldefen.guess.business.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.business.message.logic.MessageLogic;
import com.zaldefen.guess.business.message.logic.event.MessageEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragmentV4;
import com.zaldefen.guess.framework.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 竞猜消息Fragment
 *
 * @description 竞猜消息Fragment
 */
public class GuessMessageFragment extends BaseFragmentV4 {


    // UI参数
    private View view;
    private SwipeMenuListView guessListView ;
    private GuessMessageAdapter messageAdapter ;
    private LinearLayout deleteMessageLayout;
    /**
     * Logic instance fetched in onCreateView; the adapter's row click uses it to report read
     * messages.
     */
    private MessageLogic logic;
    // 消息类型
    private int messageType ;
    /**
     * Starts empty so the adapter can report a count of 0 before the first load returns.
     */
    private List<Message> messageList = new ArrayList<Message>() ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_guess_message, container, false);
        logic = (MessageLogic) LogicFactory.self().get(LogicFactory.Type.Message);
        // The fragment needs an arguments bundle; Bundle.getInt returns 0 when "message_type_key"
        // is absent.
        messageType = getArguments().getInt("message_type_key");
        guessListView = (SwipeMenuListView) view.findViewById(R.id.user_guess_list_view) ;
        deleteMessageLayout = (LinearLayout) view.findViewById(R.id.message_delete_all);
        messageAdapter = new GuessMessageAdapter();
        // The adapter must hold a list before setAdapter, since getCount dereferences it straight
        // away.
        messageAdapter.setMessageList(messageList);
        guessListView.setAdapter(messageAdapter);
        deleteMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A builder is obtained on every click, and both buttons dismiss that same
                // instance.
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                dialogBuilder.withTitle(getString(R.string.mine_message_delete_all)).withMessage(R.string.tip_delete_all_message)
                        .withDuration(700).withEffect(Effectstype.Fadein).withButton1Text(getResources().getString(R.string.title_store_sure))
                        .withButton2Text(getResources().getString(R.string.title_store_cancel)).isCancelableOnTouchOutside(false)
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends whatever list was last loaded, which is the field that the
                                // load callback replaces.
                                deleteAllMessage(messageType , messageList);
                                dialogBuilder.dismiss();
                            }
                        }).setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            dialogBuilder.dismiss();
                    }
                }).show();
            }
        });
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means rows marked read in a detail screen show their new state
        // on return; no createTime and a page size of 30 are passed.
        getGuessMessage(null , messageType, 30);
    }

    /**
     * 获取竞猜消息
     *
     * @param createTime 创建时间
     * @param messageType 消息类型
     * @param pageSize 消息个数
     */
    private void getGuessMessage(Long createTime , int messageType, int pageSize) {
        // Fetches the logic again into a local variable instead of using the field; both come from
        // the same factory call.
        MessageLogic logic = (MessageLogic) LogicFactory.self().get(LogicFactory.Type.Message);
        logic.getMyMessageList(messageType,createTime, pageSize, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs e) {
                MessageEventArgs messageEventArgs = (MessageEventArgs) e;
                OperErrorCode errorCode = messageEventArgs.getErrCode();
                // Success and NoDataFound are handled the same way and take whatever list the
                // event carries; any other code leaves the list already on screen untouched.
                switch (errorCode) {
                    case Success:
                    {
                        // The field is replaced, not filled, so the adapter must be handed the new
                        // reference on the next line or it would keep showing the old list.
                        messageList = messageEventArgs.getMessageList() ;
                        messageAdapter.setMessageList(messageList);
                        messageAdapter.notifyDataSetChanged();
                    }break ;
                    case NoDataFound:
                    {
                        messageList = messageEventArgs.getMessageList() ;
                        messageAdapter.setMessageList(messageList);
                        messageAdapter.notifyDataSetChanged();
                    }break ;
                }
            }
        });
    }



    private void deleteAllMessage(int messageType , List<Message> messageList){
        MessageLogic logic = (MessageLogic) LogicFactory.self().get(LogicFactory.Type.Message);
        logic.deleteAllMessage(messageType,messageList,new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs e) {
                // Pairs with startLoading at the end of deleteAllMessage, which runs once the
                // request has been issued.
                stopLoading();
                MessageEventArgs messageEventArgs = (MessageEventArgs) e;
                OperErrorCode errorCode = messageEventArgs.getErrCode();
                switch (errorCode) {
                    case Success:
                    {
                        // A fresh empty list replaces the field rather than clearing the list that
                        // was passed to the logic call.
                        GuessMessageFragment.this.messageList = new ArrayList<Message>() ;
                        messageAdapter.setMessageList(GuessMessageFragment.this.messageList);
                        messageAdapter.notifyDataSetChanged();
                    }break ;
                    // On any failure the rows stay as they were and are only redrawn.
                    default:
                    {
                        messageAdapter.notifyDataSetChanged();
                    }break ;

                }
            }
        });
        startLoading();
    }

    /**
     * 竞猜消息列表适配器
     *
     * @description 竞猜消息列表适配器
     */
    private class GuessMessageAdapter extends BaseAdapter {

        /**
         * Shared with the fragment's messageList; setMessageList swaps the reference without
         * copying it.
         */
        private List<Message> messageList ;

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Captured as final so the click listener below acts on the message bound to this row.
            final Message message = messageList.get(position);
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder() ;
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guess_message_item, null);
                holder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
                holder.messageCreateTime = (TextView) convertView.findViewById(R.id.message_create_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.messageContent.setText(message.getContent());
            // A value of 1 marks the message as read and draws it in listview_click; any other
            // value uses text_color.
            if(message.getIsReaded() == 1){
                holder.messageContent.setTextColor(getResources().getColor(R.color.listview_click));
            }else {
                holder.messageContent.setTextColor(getResources().getColor(R.color.text_color));
            }

            // createTime is treated as epoch milliseconds and shown as a relative interval by
            // DateTimeUtil.
            holder.messageCreateTime.setText(DateTimeUtil.getTimeInterval(new Date(message.getCreateTime())));
            // The listener is set again on every bind, so a recycled row never keeps the message
            // of its earlier position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // reportReadMessage takes a list, so the single tapped message is wrapped in
                    // one.
                    List<Message> reportMessage = new ArrayList<>();
                    reportMessage.add(message);
                    logic.reportReadMessage(messageType,reportMessage, new EventListener() {
                        @Override
                        public void onEvent(EventId id, EventArgs e) {
                            StatusEventArgs eventArgs = (StatusEventArgs) e ;
                            OperErrorCode errorCode = eventArgs.getErrCode();
                            if(errorCode == OperErrorCode.Success){
                               // Looks the row up by position in the adapter's current list, then
                               // redraws so the read colour shows.
                               messageAdapter.getMessageList().get(position).setIsReaded(1);
                                messageAdapter.notifyDataSetChanged();
                            }

                        }
                    });
                    // Navigation starts right away and does not wait for the read report to
                    // return.
                    Intent intent = null;
                    if(messageType == 2){
                        intent = new Intent(getActivity(),SocialMessageActivity.class);
                    }else{
                        intent = new Intent(getActivity(),MessageDetailActivity.class);
                    }
                    // Both targets read the message back with getSerializableExtra under this key.
                    intent.putExtra("message_detail_key",message);
                    intent.putExtra("message_type_key",messageType);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public List<Message> getMessageList() {
            return messageList;
        }

        public void setMessageList(List<Message> messageList) {
            this.messageList = messageList;
        }

        private class ViewHolder {
            private TextView messageContent;
            private TextView messageCreateTime;
        }
    }

    /**
     * Returns the view stored in onCreateView; setView below can replace it.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

}
