// Stand-in for the live SDK's message input dialog base (com.baijiayun.livebase.widgets), not
// served: watches the input with the subclass's watcher, switches between keyboard and emoji panel
// with the emoji button, and hands the text to the send listener on send.
package com.baijiayun.livebase.widgets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baijiayun.bjyutils.widgets.SimpleTextWatcher;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livebase.models.LPExpressionModel;

import java.util.List;

public abstract class BaseMessageSendFragment extends BaseDialogFragment {
    public interface OnSendListener {
        void onSend(String message);
    }

    protected TextView tvSend;
    protected EditText etMsgSend;
    protected ImageView ivChatEmoji;
    protected FrameLayout emojiContainer;
    private OnSendListener sendListener;

    protected abstract Drawable getEmojiIcon();

    protected abstract Drawable getKeyboardIcon();

    public abstract List<LPExpressionModel> getEmojiList();

    public abstract void setEmojiList(List<LPExpressionModel> list);

    protected abstract SimpleTextWatcher getTextWatcher();

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etMsgSend.addTextChangedListener(getTextWatcher());
        tvSend.setEnabled(etMsgSend.length() > 0);
        tvSend.setOnClickListener(v -> {
            if (sendListener != null) sendListener.onSend(etMsgSend.getText().toString());
            etMsgSend.setText("");
        });
        boolean showEmoji = getArguments() != null && getArguments().getBoolean("SHOW_EMOJI");
        ivChatEmoji.setVisibility(showEmoji ? View.VISIBLE : View.GONE);
        ivChatEmoji.setImageDrawable(getEmojiIcon());
        ivChatEmoji.setOnClickListener(v -> {
            if (emojiContainer == null) return;
            boolean open = emojiContainer.getVisibility() != View.VISIBLE;
            emojiContainer.setVisibility(open ? View.VISIBLE : View.GONE);
            ivChatEmoji.setImageDrawable(open ? getKeyboardIcon() : getEmojiIcon());
        });
    }
}
