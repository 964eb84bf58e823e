/*
 * Inflates the input bar and wires its buttons to local handlers that pass what the user enters to
 * one Listener. Text goes through send, which takes the @-mention or the plain path and clears the
 * box only when the listener returns true. The voice button swaps the text box for the
 * VoiceRecordView, whose finished recordings go straight to the listener. Stickers and preset
 * statements each open a ListPopupWindow anchored to their button, and each button is hidden while
 * it has nothing to offer. When no listener is set, each action is dropped.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.EmojSubscribeManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.ScaleUtil;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * The chat's input bar: text with @-mentions (optionally as a horn), a voice recorder,
 * the subscribed stickers, preset statements and the red package button. What is entered goes
 * to the listener; text accepted by it is cleared.
 */
public class FloatInputView extends SkinCompatLinearLayout {

    private final InputAtTextView mInputView;
    private final CheckBox mHornView;
    private final View mSendView;
    private final View mStickerView;
    private final View mPresetView;
    private final VoiceRecordView mRecordView;
    /**
     * The view's own copy of the caller's statements. The popup builds its titles from this list
     * when it opens, and a tap reads the same index back from it.
     */
    private final List<PresetStatement> mPresetStatements = new ArrayList<>();
    private Listener mListener;

    public FloatInputView(Context context) {
        this(context, null);
    }

    public FloatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_float_input_view, this, true);
        mInputView = findViewById(R.id.ecg_chatui_float_input_text);
        mHornView = findViewById(R.id.ecg_chatui_float_input_horn);
        mSendView = findViewById(R.id.ecg_chatui_float_input_send);
        mStickerView = findViewById(R.id.ecg_chatui_float_input_sticker);
        mPresetView = findViewById(R.id.ecg_chatui_float_input_preset);
        mRecordView = findViewById(R.id.ecg_chatui_float_input_record);
        mSendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.ecg_chatui_float_input_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: voice mode turns on when the recorder is not yet shown. The text box and
                // the recorder are never visible together.
                boolean voice = mRecordView.getVisibility() != VISIBLE;
                mRecordView.setVisibility(voice ? VISIBLE : GONE);
                mInputView.setVisibility(voice ? GONE : VISIBLE);
                if (voice) {
                    // The keyboard is hidden only on entering voice mode; going back to text does
                    // not reopen it.
                    hideSoftKeyBoard();
                }
            }
        });
        findViewById(R.id.ecg_chatui_float_input_red_package).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.sendRedPackage();
                }
            }
        });
        mStickerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickers();
            }
        });
        // Decided once, from the subscriptions at construction; later changes to the subscriptions
        // do not show or hide the button.
        mStickerView.setVisibility(EmojSubscribeManager.getInstance().getSubscribedStickers().isEmpty() ? GONE : VISIBLE);
        mPresetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetStatements();
            }
        });
        mRecordView.setVoiceRecordListener(new VoiceRecordView.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String path, int duration) {
                if (mListener != null) {
                    mListener.sendVoiceMessage(path, duration);
                }
            }

            @Override
            public void onRecordCancel() {
            }
        });
        // Null clears the list, so the preset button starts hidden until statements are given.
        setPresetStatementList(null);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void send() {
        String text = getText();
        // Whitespace-only text is not sent, but text that passes is sent untrimmed, spaces
        // included.
        if (mListener == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        boolean horn = mHornView.isChecked();
        // If mentions exist, the message goes through sendAtMessage with the mention list; the
        // horn flag comes from the check box either way.
        boolean sent = mInputView.hasAtList()
                ? mListener.sendAtMessage(text, mInputView.getAtList(), horn)
                : mListener.sendMessage(text, horn);
        // Only a true result clears the text and the mentions, so a rejected message stays for
        // editing. The horn box keeps its state.
        if (sent) {
            mInputView.clearAtList();
            mInputView.setText("");
        }
    }

    /** Each subscribed sticker as its picture; the one picked goes to the listener. */
    private void showStickers() {
        // Read fresh each time the popup opens, and final so the click handler picks from the same
        // list the popup shows.
        final List<Emoji> stickers = EmojSubscribeManager.getInstance().getSubscribedStickers();
        // Each cell is a 60 dp square, and the popup is exactly one cell wide.
        final int size = ScaleUtil.dip2px(getContext(), 60);
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(mStickerView);
        popup.setContentWidth(size);
        popup.setAdapter(new ArrayAdapter<Emoji>(getContext(), 0, stickers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                // Each unicode value is split on '|', and its first two parts serve as the codes
                // for both the icon lookup and the image load.
                String[] code = getItem(position).getUnicode().split("\\|");
                ImageUtil.setEmojImage(getContext(), EmojSubscribeManager.getInstance().getEmojIcon(code[0], code[1]).getBigIcon(),
                        code[0], code[1], image, false);
                return image;
            }
        });
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener is called, and dismissed even when no listener is
                // set.
                popup.dismiss();
                if (mListener != null) {
                    mListener.sendEmoj(stickers.get(position));
                }
            }
        });
        popup.show();
    }

    private void showPresetStatements() {
        List<String> titles = new ArrayList<>();
        for (PresetStatement statement : mPresetStatements) {
            // Each statement's dialog id serves as a language key, so the shown title is its text
            // in the current language.
            titles.add(LanguageManager.getLangByKey(statement.getDialogId()));
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(mPresetView);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (mListener != null) {
                    // Index positions match, because titles was built in list order.
                    mListener.sendPresetStatement(mPresetStatements.get(position));
                }
            }
        });
        popup.show();
    }

    /** The preset button shows only while there are statements. */
    public void setPresetStatementList(List<PresetStatement> presetStatements) {
        // Copies the entries, so later changes to the caller's list do not reach this view.
        mPresetStatements.clear();
        if (presetStatements != null) {
            mPresetStatements.addAll(presetStatements);
        }
        mPresetView.setVisibility(mPresetStatements.isEmpty() ? GONE : VISIBLE);
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        }
        // Focus is cleared as well, so the cursor leaves the box.
        mInputView.clearFocus();
    }

    public boolean isSoftKeyBoardShow() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        // ViewCompat.getRootWindowInsets returns null while the view is detached, so that case
        // reads as no keyboard.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    public String getText() {
        // Never null; an empty box gives "".
        return mInputView.getText() == null ? "" : mInputView.getText().toString();
    }

    public void setInputEnable(boolean enable) {
        // Affects only the text box and the send button; voice, stickers, presets and red package
        // stay usable.
        mInputView.setEnabled(enable);
        mSendView.setEnabled(enable);
    }

    public void setInputHint(String hint) {
        mInputView.setHint(hint);
    }

    public void setInputText(String text) {
        mInputView.setText(text);
        // Moves the cursor to the end of the new text.
        mInputView.setSelection(mInputView.getText().length());
    }

    public void setHornEnable(boolean enable) {
        mHornView.setVisibility(enable ? VISIBLE : GONE);
        // Unchecked on hiding, so a hidden horn box cannot turn the next message into a horn.
        if (!enable) {
            mHornView.setChecked(false);
        }
    }

    public void setVoiceEnable(boolean enable) {
        findViewById(R.id.ecg_chatui_float_input_voice).setVisibility(enable ? VISIBLE : GONE);
        // Disabling voice also leaves voice mode, so the text box comes back.
        if (!enable) {
            mRecordView.setVisibility(GONE);
            mInputView.setVisibility(VISIBLE);
        }
    }

    /** Who can be @-mentioned here. */
    public void setAtFriendList(List<IFriend> friends) {
        // Null becomes an empty list, so nobody can be mentioned.
        mInputView.setData(friends != null ? friends : new ArrayList<IFriend>());
    }

    /** The mentions of a restored draft; positions are those of the text just set. */
    public void setInputAtList(List<InputAtTextView.Entry> list) {
        mInputView.setInputAtList(list);
    }

    public InputAtTextView.EntryList getAtList() {
        return mInputView.getAtList();
    }

    public interface Listener {
        void sendEmoj(Emoji emoj);

        boolean sendMessage(String message, boolean send2Horn);

        boolean sendAtMessage(String message, InputAtTextView.EntryList allAtList, boolean send2Horn);

        void sendVoiceMessage(String filePath, int time);

        void sendRedPackage();

        void sendPresetStatement(PresetStatement statement);
    }
}
