/*
 * Shows the CommentItem passed in the intent as the first row, with its replies below, and posts
 * new replies through HttpController. The box's CommentConfig holds two ids, the parent and the
 * reply target. It starts with both set to the comment, a tap on any row points the target at that
 * row, and every send resets it. Each reply update also rewrites the title with the reply count.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.adapter.CommentAdapter;
import com.dalrolio.timeline.widget.CommentEditTextView;

import java.util.ArrayList;

/**
 * A comment's thread: the comment, then its replies (live). The box replies to the comment, or to
 * the reply last tapped.
 */
public class CommentListActivity extends BaseActivity {
    /**
     * The intent extra key, shared by showActivity and onCreate.
     */
    private static final String KEY_COMMENT = "KEY_COMMENT";
    private CommentItem parent;
    private CommentAdapter adapter;
    private CommentEditTextView commentEditTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // parent must be read before the box and the reply query below use parent.getId().
        parent = (CommentItem) getIntent().getSerializableExtra(KEY_COMMENT);
        final MyTitleBar titleBar = findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentEditTextView = findViewById(R.id.comment_ed);
        // Both ids are the thread's comment, so until a row is tapped a reply goes to the comment
        // itself.
        commentEditTextView.commentConfig = new CommentEditTextView.CommentConfig(parent.getId(), parent.getId());
        commentEditTextView.setOnEditTextViewClick(new CommentEditTextView.OnEditTextViewClick() {
            @Override
            public void onSendClick(String content) {
                sendReply(content);
            }
        });
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter(this, new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CommentItem item) {
                // The parent stays the thread's comment and only the target moves. A reply to a
                // reply therefore stays in this thread, and tapping row 0 points the target back
                // at the comment.
                commentEditTextView.updateEditTextBodyVisible(View.VISIBLE,
                        new CommentEditTextView.CommentConfig(parent.getId(), item.getId()));
            }
        });
        list.setAdapter(adapter);
        FirebaseManager.getInstance(getApplicationContext()).getCommentChildrenList(parent.getId(), new IDataChangeList<CommentItem>() {
            @Override
            public void OnSuccess(ArrayList<CommentItem> replies) {
                // The rows are rebuilt on every callback: the parent first, then the replies in
                // the order given, so position 0 is always the comment.
                ArrayList<CommentItem> rows = new ArrayList<>();
                rows.add(parent);
                rows.addAll(replies);
                adapter.setDatas(rows);
                adapter.notifyDataSetChanged();
                // The title counts replies only. For example, 3 replies give 3 while 4 rows are
                // shown.
                titleBar.setTitle(LanguageManager.getLangByKey("112120") + replies.size() + LanguageManager.getLangByKey("112121"));
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * The reply is built from the box's current CommentConfig. The box is then cleared and reset
     * at once, without waiting for the server.
     */
    private void sendReply(final String content) {
        CommentItem reply = new CommentItem();
        reply.setTopicId(parent.getTopicId());
        reply.setCreateUid(UserManager.getInstance().user.getUid());
        reply.setCreateTime(System.currentTimeMillis());
        reply.setParentCommentId(commentEditTextView.commentConfig.parentCommentId);
        reply.setReplyToCommentId(commentEditTextView.commentConfig.replyCommentId);
        reply.setCommentContent(content);
        HttpController.getInstance().addComment(reply, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {
            }

            @Override
            public void onFailed(int code, String msgJson) {
                // Puts the typed text back so it can be resent. The box was already hidden and its
                // target reset to the comment when the send started.
                commentEditTextView.editText.setText(content);
            }

            @Override
            public void onFinish() {
            }
        });
        // These lines run right after the request starts, so they come before onSuccess or
        // onFailed.
        commentEditTextView.editText.setText("");
        commentEditTextView.updateEditTextBodyVisible(View.GONE, new CommentEditTextView.CommentConfig(parent.getId(), parent.getId()));
    }

    /**
     * The CommentItem travels as a serializable extra and is read back with getSerializableExtra.
     */
    public static void showActivity(Context context, CommentItem item) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(KEY_COMMENT, item);
        context.startActivity(intent);
    }
}
