/*
 * Adapts a list of chat messages to a RecyclerView, choosing between a sent-message layout and a
 * received-message layout for each row. The choice compares the message's sender account with the
 * logged-in account from UserManager. Sent rows show the logged-in user's nickname and avatar from
 * the application's user info; received rows show the nickname and avatar passed to the
 * constructor. Each row then renders its payload as HTML text or as an image, depending on the
 * message's business type. Click listeners are attached during binding, so a listener set later
 * reaches only rows bound after that.
 */
package com.velvinex.beidouchonguser.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.ui.GlideApp;
import com.velvinex.beidouchonguser.utils.CommonUtils;
import com.velvinex.beidouchonguser.utils.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list object itself is kept, not a copy, so the caller's later changes show up
     * here once the adapter is notified.
     */
    private List<ChatMsg> mDatas;
    private Context mContext;

    /**
     * Used only for received rows; sent rows read the logged-in user's name and avatar instead.
     */
    private String User_Avatar;
    private String User_NickName;

    /**
     * Values returned by getItemViewType and read back in onCreateViewHolder to pick the layout.
     */
    private static final int TYPE_RECEIVED = 0;

    private static final int TYPE_SEND = 1;



    public ChatAdapter(Context context, List<ChatMsg> datas,String nickname,String avatar) {
        mLayoutInflater = LayoutInflater.from(context);
        mDatas = datas;
        mContext = context;
        User_NickName = nickname;
        User_Avatar = avatar;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any value other than TYPE_SEND, including TYPE_RECEIVED, falls through to the receive
        // layout.
        if(viewType == TYPE_SEND){
            // Layout for messages sent by the current user
            View view = mLayoutInflater.inflate(R.layout.item_chat_send, parent, false);
            return new ChatSendViewHolder(view);
        }
        // Layout for received messages
        View view = mLayoutInflater.inflate(R.layout.item_chat_receive, parent, false);
        return new ChatReceiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ChatMsg chatMsg = mDatas.get(position);
        // The payload bytes are decoded with the platform default charset; for images the
        // resulting string is the source handed to Glide.
        String chatContent = new String(chatMsg.getMsg().getPayload());
        String bizType = chatMsg.getBizType();
        // The timestamp goes to Date as a long, so it is taken as milliseconds since the epoch;
        // the format keeps minutes and drops seconds.
        Date date = new Date(chatMsg.getMsg().getTimestamp());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sendTime = format.format(date);

        if (holder instanceof ChatSendViewHolder){
            // The per-message flag only toggles visibility; the time text is written even when the
            // view is hidden.
            if(chatMsg.isIs_show_timestamp()){
                ((ChatSendViewHolder)holder).send_time.setVisibility(View.VISIBLE);
            }else {
                ((ChatSendViewHolder)holder).send_time.setVisibility(View.GONE);
            }
            ((ChatSendViewHolder)holder).send_time.setText(sendTime);
            ((ChatSendViewHolder)holder).account.setText(String.format("%s", BeidouchonguserApplication.getUserInfo().getNickname()));
            // Avatars get a 25dp corner radius converted to pixels, which rounds them; message
            // images below use 5dp.
            RequestOptions options =  new RequestOptions()
                    .transforms(new RoundedCorners(CommonUtils.dip2px(mContext,25)));
            GlideApp.with(mContext)
                    .load(BeidouchonguserApplication.getUserInfo().getAvatar())
                    .apply(options)
                    .error(R.drawable.passport_default_avatar)
                    .into(((ChatSendViewHolder) holder).img_chat);
            // Switching on a String throws NullPointerException if bizType is null; any type other
            // than TEXT or PIC_FILE leaves both content views exactly as the recycled holder had
            // them.
            switch (bizType) {
                // Html.fromHtml turns markup in the text into styled spans rather than showing the
                // tags literally.
                case "TEXT":
                    ((ChatSendViewHolder)holder).content_text.setText(Html.fromHtml(chatContent));
                    ((ChatSendViewHolder)holder).content_text.setVisibility(View.VISIBLE);
                    ((ChatSendViewHolder)holder).content_image.setVisibility(View.GONE);
                    break;
                // The loading placeholder shows until the request finishes, and the error image
                // replaces it if the load fails.
                case "PIC_FILE":
                    ((ChatSendViewHolder)holder).content_text.setVisibility(View.GONE);
                    ((ChatSendViewHolder)holder).content_image.setVisibility(View.VISIBLE);
                    RequestOptions optionsImg =  new RequestOptions()
                            .transforms(new RoundedCorners(CommonUtils.dip2px(mContext,5)));
                    GlideApp.with(mContext)
                            .load(chatContent)
                            .apply(optionsImg)
                            .placeholder(R.drawable.loadingpic)
                            .error(R.drawable.loaderrorpic)
                            .into(((ChatSendViewHolder)holder).content_image);
                    break;
                default:
                    break;
            }
        }
        // Mirrors the sent branch but takes the avatar and nickname from the constructor
        // arguments.
        if (holder instanceof ChatReceiveViewHolder){
            if(chatMsg.isIs_show_timestamp()){
                ((ChatReceiveViewHolder)holder).send_time.setVisibility(View.VISIBLE);
            }else {
                ((ChatReceiveViewHolder)holder).send_time.setVisibility(View.GONE);
            }
            ((ChatReceiveViewHolder)holder).send_time.setText(sendTime);
            ((ChatReceiveViewHolder)holder).account.setText(String.format("%s", User_NickName));
            RequestOptions options =  new RequestOptions()
                    .transforms(new RoundedCorners(CommonUtils.dip2px(mContext,25)));
            GlideApp.with(mContext)
                    .load(User_Avatar)
                    .apply(options)
                    .error(R.drawable.passport_default_avatar)
                    .into(((ChatReceiveViewHolder) holder).img_chat);
            switch (bizType) {
                case "TEXT":
                    ((ChatReceiveViewHolder)holder).content_text.setText(Html.fromHtml(chatContent));
                    ((ChatReceiveViewHolder)holder).content_text.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder)holder).content_image.setVisibility(View.GONE);
                    break;
                case "PIC_FILE":
                    ((ChatReceiveViewHolder)holder).content_text.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder)holder).content_image.setVisibility(View.VISIBLE);
                    RequestOptions optionsImg =  new RequestOptions()
                            .transforms(new RoundedCorners(CommonUtils.dip2px(mContext,5)));
                    GlideApp.with(mContext)
                            .load(chatContent)
                            .apply(optionsImg)
                            .placeholder(R.drawable.loadingpic)
                            .error(R.drawable.loaderrorpic)
                            .into(((ChatReceiveViewHolder)holder).content_image);
                    break;
                default:
                    break;
            }
        }
        //如果设置了监听器，则进行监听
        if(mOnItemClickListener!=null){
            // The position is read when the click happens rather than captured at bind time, so a
            // row that has moved since binding reports its current place.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.itemView, pos);
            });
        }
        //长按监听
        if (mOnItemLongClickListener != null) {
            // Returning true consumes the long press, so a normal click is not also delivered when
            // the finger lifts.
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getLayoutPosition();
                mOnItemLongClickListener.onItemLongClick(holder.itemView, pos);
                //这里要改为true，LongClick和Click才不会冲突
                return true;
            });
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Requires every message to have a non-null sender account, since equals is called on it.
        if(mDatas.get(position).getFromAccount().equals(UserManager.getInstance().getAccount())) {
            return TYPE_SEND;
        } else {
            return TYPE_RECEIVED;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Caches the five child views of a received row so that binding avoids repeated findViewById
     * calls.
     */
    static class ChatReceiveViewHolder extends RecyclerView.ViewHolder{

        TextView account, send_time, content_text;
        ImageView img_chat,content_image;
        ChatReceiveViewHolder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.account);
            img_chat = itemView.findViewById(R.id.img_chat);
            send_time = itemView.findViewById(R.id.send_time);
            content_text = itemView.findViewById(R.id.content_text);
            content_image = itemView.findViewById(R.id.content_image);
        }
    }

    /**
     * Same view ids as the receive holder; only the inflated layout differs.
     */
    static class ChatSendViewHolder extends RecyclerView.ViewHolder{

        TextView account, send_time, content_text;
        ImageView img_chat,content_image;

        ChatSendViewHolder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.account);
            img_chat = itemView.findViewById(R.id.img_chat);
            send_time = itemView.findViewById(R.id.send_time);
            content_text = itemView.findViewById(R.id.content_text);
            content_image = itemView.findViewById(R.id.content_image);

        }
    }

    //define interface 点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //define interface 长按事件
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
    /**
     * Read during each onBindViewHolder; null means no click handler is attached to rows bound at
     * that time.
     */
    private ChatAdapter.OnItemClickListener mOnItemClickListener;
    private ChatAdapter.OnItemLongClickListener mOnItemLongClickListener;

    //对外暴露setOnItemClickListener方法

    public void setOnItemClickListener(ChatAdapter.OnItemClickListener listener) {
        // Rows already on screen get the new listener only when they are bound again.
        mOnItemClickListener = listener;
    }

}
