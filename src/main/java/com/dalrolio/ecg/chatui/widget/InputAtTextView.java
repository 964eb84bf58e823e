/*
 * Chat input box that offers friend suggestions and tracks each inserted @mention as a span of
 * text. Picking a suggestion replaces everything from the last '@' on with '@name ' and records an
 * Entry at that position. A TextWatcher keeps the recorded spans in step with edits: spans hit by
 * an edit are dropped, later spans shift by the length change, and deleting a mention's trailing
 * space removes the whole mention. Programmatic changes detach the watcher first so they leave the
 * spans alone, and emoji are swapped for images sized to the font's line height.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.ecg.chatui.adapter.FriendAtAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatAutoCompleteTextView;

public class InputAtTextView extends SkinCompatAutoCompleteTextView {

    private static final String TAG = "InputAtTextView";

    private FriendAtAdapter mAdapter;
    private EntryList mEntryList;

    /**
     * Text as it was before the latest edit, captured in beforeTextChanged; used to inspect
     * removed characters and to build the text after a suggestion is picked.
     */
    private String mBeforeText;

    public InputAtTextView(Context context) {
        super(context);
        mEntryList = new EntryList();
    }

    public InputAtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEntryList = new EntryList();
    }

    public InputAtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEntryList = new EntryList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (EmojiManager.getInstance().isSupport()) {
            //调整emoji大小
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            // Works on the live Editable, so images replace emoji in place on each change; the
            // size is the font's descent minus ascent.
            EmojiManager.getInstance().replaceWithImages(getContext(), getText(), textHeight, textHeight);
        }
    }

    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        if (EmojiManager.getInstance().isSupport()) {
            CharSequence charSequence = (text == null ? "" : text);
            SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), builder, textHeight, textHeight);
            super.setText(builder, type);
        } else {
            super.setText(text, type);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            setBeforeText(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher's before and count arrive as count and after in onHandleTextChange: the
            // characters removed and inserted at start.
            onHandleTextChange(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged s:" + s);
        }
    };

    public void setData(List<IFriend> data) {
        initFriendAtAdapter();
        setOnItemClickListener(mOnItemClickListener);
        // Removing first keeps repeated setData calls from registering the watcher twice.
        removeTextChangedListener(mTextWatcher);
        addTextChangedListener(mTextWatcher);

        mAdapter.refreshData(data);
        setAdapter(mAdapter);
    }

    public void setInputAtList(List<Entry> list){
        // Replaces the tracked mentions rather than merging with them.
        mEntryList.clear();
        mEntryList.addAll(list);
    }

    private void setBeforeText(CharSequence text) {
        mBeforeText = (text == null ? "" : text.toString());
    }

    private String subBeforeText(int start, int end) {
        if (mBeforeText == null) {
            return null;
        }

        int length = getBeforeTextLength();
        // Returns null for an empty or out-of-bounds range instead of throwing.
        if (start >= 0 && start < length && end > start && end <= length) {
            return mBeforeText.substring(start, end);
        }

        return null;
    }

    private int getBeforeTextLength() {
        return mBeforeText == null ? 0 : mBeforeText.length();
    }

    private boolean needHandler(CharSequence s, int start, int count, int after) {
        // Skips pure appends at the end of the old text, which can neither hit nor shift a
        // mention.
        return !(start == getBeforeTextLength() && count == 0);
    }

    private void onHandleTextChange(CharSequence s, int start, int count, int after) {
        if (s == null) {
            mEntryList.clear();
        } else {
            String text = s.toString();

            if (needHandler(s, start, count, after)) {
                onHandleEntryListChange(text, start, count, after);
            }
        }
    }

    private void onHandleEntryListChange(String text, int start, int count, int after) {
        // Net change in length: positive for insertions, negative for deletions.
        int offset = after - count;

        // Example: old text 'hi @Bob ' holds a mention at 3..8; backspacing the space gives start
        // 7, count 1, after 0, so offset is -1 and that mention is removed with range {3, 8}. The
        // removed character was a space, so '@Bob' is cut, leaving 'hi ' and a deleteLength of 4,
        // and offset becomes -5 for mentions ending after 8.
        int[] range = mEntryList.removeRange(start, count);
        if (EntryList.isRange(range) && isDeleteEntryText(start, count)) {
            int deleteLength = onHandleEntryTextDelete(text, range);
            if (deleteLength > 0) {
                offset -= deleteLength;
            }
        }
        mEntryList.updateOffset(start + count, offset);
    }

    private boolean isDeleteEntryText(int start, int count) {
        // Only a single-character deletion whose removed character was a space counts as deleting
        // a mention.
        if (count != 1) {
            return false;
        }

        String text = subBeforeText(start, start + count);
        return text != null && text.equals(" ");
    }

    private int onHandleEntryTextDelete(String text, int[] range) {
        if (!EntryList.isRange(range)) {
            return -1;
        }

        int start = range[0];
        if (start < 0 || start >= text.length()) {
            return -1;
        }

        // The text has already lost the trailing space, so the mention now ends one position
        // earlier.
        int end = range[1] - 1;
        if (end < start || end > text.length()) {
            return -1;
        }

        StringBuffer buf = new StringBuffer()
                .append(text.substring(0, start))
                .append(text.substring(end));
        // Written without the watcher so the cut does not re-enter the span logic; the cursor
        // moves to the end.
        setTextWithoutNotify(buf);

        return end - start;
    }

    private void initFriendAtAdapter() {
        if (mAdapter == null) {
            mAdapter = new FriendAtAdapter(getContext(), R.layout.ecg_chatui_friend_at_item, R.id.ecg_chatui_friends_at_item_title);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSelectItem(position);
        }
    };

    private void onSelectItem(int position) {
        IFriend friend = mAdapter.getItem(position);
        if (friend == null) {
            return;
        }

        // Uses the text from before the latest keystroke and drops everything from its last '@'
        // on, so the partial name typed after it is replaced.
        String preText = findLastPrefixText("@");

        // The mention starts where the kept text ends; with no '@' the whole old text is kept and
        // the mention is appended.
        Entry entry = new Entry(friend, preText.length());
        mEntryList.add(entry);

        StringBuffer buf = new StringBuffer()
                .append(preText)
                .append(entry.getText());

        setTextWithoutNotify(buf);
    }

    private String findLastPrefixText(String prefix) {
        return mBeforeText == null ? "" : findLastPrefixText(mBeforeText, prefix);
    }

    private String findLastPrefixText(String text, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return text;
        } else if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            int index = findPrefixIndex(text, prefix);
            // An index of -1, meaning no prefix was found, keeps the whole text.
            return index >= 0 && index < text.length() ? text.substring(0, index) : text;
        }
    }

    private int findPrefixIndex(String text, String prefix) {
        return TextUtils.isEmpty(text) ? -1 : text.lastIndexOf(prefix);
    }

    private void setTextWithoutNotify(CharSequence text) {
        // Detaching the watcher stops this change from removing or shifting tracked mentions.
        removeTextChangedListener(mTextWatcher);
        setText(text);
        setSelection(text == null ? 0 : text.length());
        if (text == null) {
            mEntryList.clear();
        }
        addTextChangedListener(mTextWatcher);
    }

    public boolean hasAtList() {
        return !mEntryList.isEmpty();
    }

    public EntryList getAtList() {
        return mEntryList;
    }

    public void clearAtList(){
        mEntryList.clear();
    }

    public static class EntryList {
        List<Entry> entries;

        public EntryList() {
            this.entries = new ArrayList<>();
        }

        public List<Entry> getEntries() {
            return entries;
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public void add(Entry entry) {
            entries.add(entry);
        }

        void addAll(List<Entry> list){
            entries.addAll(list);
        }

        void clear() {
            entries.clear();
        }

        /**
         * Removes every mention whose span contains the edited range [start, start + count], edges
         * included, and returns the smallest start and largest end among them; with no match it
         * returns {Integer.MAX_VALUE, Integer.MIN_VALUE}, which isRange reports as no range.
         */
        int[] removeRange(int start, int count) {
            Iterator<Entry> iterator = entries.iterator();
            int minStart = Integer.MAX_VALUE;
            int maxEnd = Integer.MIN_VALUE;
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (entry != null && entry.inRange(start, count)) {
                    minStart = Math.min(minStart, entry.getStart());
                    maxEnd = Math.max(maxEnd, entry.getEnd());
                    iterator.remove();
                }
            }

            return new int[]{minStart, maxEnd};
        }

        static boolean isRange(int[] range) {
            if (range != null && range.length == 2) {
                if (range[0] == Integer.MAX_VALUE) {
                    return false;
                }

                return range[1] != Integer.MIN_VALUE;
            }
            return false;
        }

        void updateOffset(int keyPosition, int offset) {
            Iterator<Entry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                // Only mentions ending after keyPosition move; setOffset adds the offset to their
                // start.
                if (entry != null && entry.getEnd() > keyPosition) {
                    entry.setOffset(offset);
                }
            }
        }
    }

    public static class Entry {
        private final IFriend friend;
        private final String text;
        private final int length;

        private final String name;

        private int start;

        public Entry(IFriend friend, int start) {
            // friend must be non-null, since its name is read here.
            this(friend, friend.getName(), start);
        }

        public Entry(IFriend friend, String name, int start) {
            this.friend = friend;
            // The stored text ends in a space that is counted in length, while name leaves it out.
            this.text = "@" + name + " ";
            this.name = "@" + name;
            this.start = start;
            this.length = text.length();
        }

        public IFriend getFriend() {
            return friend;
        }

        public String getName() {
            return name;
        }

        private String getText() {
            return text;
        }

        public int getLength() {
            return length;
        }

        public boolean inRange(int start, int count) {
            return start >= this.start && start + count <= getEnd();
        }

        public void setOffset(int offset) {
            this.start += offset;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return start + length;
        }
    }
}
