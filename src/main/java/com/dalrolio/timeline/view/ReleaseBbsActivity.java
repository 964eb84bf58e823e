/*
 * Screen for composing a timeline post made of text, an optional topic theme shown as a prefix
 * inside the edit box, and pictures taken from a multi-image selector or the camera. The click
 * handlers only open a picker while fewer than nine pictures are held. When a theme is chosen, its
 * span is put in front of the typed text, and the TextWatcher drops the whole prefix as soon as a
 * deletion reaches into it. getTopicText strips that prefix again before sending. On send, a
 * worker thread uploads the pictures one at a time and then creates the post through
 * FirebaseManager or HttpController, chosen by ECGUtils.timeLineReviewEnable().
 */
package com.dalrolio.timeline.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.utils.ImageHelper;
import com.dalrolio.timeline.utils.ImageUtil;
import com.dalrolio.timeline.utils.SpanHelper;
import com.dalrolio.timeline.utils.TopicThemeUtils;
import com.dalrolio.timeline.view.adapter.SelectPicAdapetr;
import com.dalrolio.timeline.widget.TopicThemeSelector;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelector;
import com.hcg.cok.StorageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ReleaseBbsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes tell results apart: 1001 and 1002 in onActivityResult, and 1003 and 1004 in
     * the permission callbacks.
     */
    private static final int REQUEST_IMAGE = 1001;
    private static final int REQUEST_CAMERA = 1002;

    private static final int REQUEST_STORAGE_PERMISSION = 1003;
    private static final int REQUEST_CAMERA_PERMISSION = 1004;
    private GridView mgridview;
    ImageView addpicimageView,camrea;
    TextView cancel, send;
    EditText editText;
    /**
     * Initial list handed to the picture adapter. onActivityResult later rebinds this field to the
     * selector's result, and those entries are copied into the adapter's picpath list.
     */
    List<String> path = new ArrayList<>();;
    private int topicType;
    private SelectPicAdapetr selectPicAdapetr;
    private ProgressDialog mDialog;
    private TopicThemeSelector mTopicThemeList;
    private ImageView mTopicThemeIcon;
    private TextView mTopicThemeName;
    private TopicTheme mTopicTheme;
    /**
     * Number of leading characters in the edit box taken by the theme prefix, or 0 when no theme
     * is set or its text is empty.
     */
    private int mTopicThemeLength;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Deleting inside the theme prefix drops the whole selected theme
            if(after == 0 ){
                // With after == 0 the edit removes count characters from start, and s is still the
                // text before that edit. Example: with a 5-character prefix, deleting at index 4
                // clears the theme, while deleting at index 5 only touches the user's text.
                if(mTopicTheme != null && start <= mTopicThemeLength -1)
                clearSelectTopicTheme(s);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasebbs);
        addpicimageView = findViewById(R.id.add_pic);
        camrea = findViewById(R.id.camrea);
        mgridview = findViewById(R.id.circle_realease_gridview);

        cancel = findViewById(R.id.cancel);
        // Every visible label is looked up from LanguageManager by key.
        cancel.setText(LanguageManager.getLangByKey("9400633"));
        send = findViewById(R.id.send);
        send.setText(LanguageManager.getLangByKey("112143"));
        TextView title = findViewById(R.id.title);
        title.setText(LanguageManager.getLangByKey("112142"));
        editText = findViewById(R.id.content_edittext);
        editText.setHint(LanguageManager.getLangByKey("112144"));
        editText.addTextChangedListener(mTextWatcher);
        mTopicThemeName = findViewById(R.id.topic_theme_name);
        mTopicThemeName.setText(LanguageManager.getLangByKey("112187"));
        mTopicThemeIcon = findViewById(R.id.topic_theme_icon);
        mTopicThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTopicThemeList = findViewById(R.id.topic_theme_list);
        mTopicThemeList.setThemeSelectListener(new TopicThemeSelector.OnThemeSelectListener() {
            @Override
            public void onSelect(TopicTheme theme) {
                onTopicThemeSelect(theme);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the emptiness check, so the empty branch below has to
                // hide it again.
                showDialog(LanguageManager.getLangByKey("132143"));
                // The theme prefix is removed first, so a post holding only a theme and no typed
                // text counts as empty.
                String text = getTopicText();
                if(!TextUtils.isEmpty(text)){
                    final TimelineItem topic = new TimelineItem();
                    topic.setCreateUid(UserManager.getInstance().user.getUid());
                    // 1: text only, 2: with pictures
                    if(selectPicAdapetr.picpath.size() == 0) {
                        topicType = 1;
                    }else {
                        topicType = 2;
                    }
                    topic.setTopicType(topicType);
                    topic.setText(text);
                    if (mTopicTheme != null){
                        topic.setThemeId(mTopicTheme.getId());
                    }
                    // Images are uploaded one by one on a worker thread, before the post is created.
                    // Any image whose upload returns null is left out, and with no pictures the
                    // media info is null.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            topic.setMediaInfo(sendPicToAws(selectPicAdapetr.picpath));
                            topic.setCreateTime(System.currentTimeMillis());

                            // This flag picks the backend. Both paths finish the screen on success
                            // and on failure.
                            if(ECGUtils.timeLineReviewEnable()){
                                FirebaseManager mgr = FirebaseManager.getInstance(ReleaseBbsActivity.this.getApplicationContext());
                                mgr.createTopic(topic, new IDataChange() {
                                    @Override
                                    public void OnSuccess(Object obj) {
                                        hideDialog();
                                        Toast.makeText(ReleaseBbsActivity.this,LanguageManager.getLangByKey("112175"),Toast.LENGTH_LONG).show();
                                        ReleaseBbsActivity.this.finish();
                                    }

                                    @Override
                                    public void OnFailed() {
                                        hideDialog();
                                        ReleaseBbsActivity.this.finish();
                                    }
                                });
                            }else {
                                HttpController net = HttpController.getInstance();
                                net.createTopic(topic, new TimelineCallback() {
                                    @Override
                                    public void onSuccess(String bodyJson) {
                                        Log.e("@@suc", bodyJson);
                                        hideDialog();
                                        Toast.makeText(ReleaseBbsActivity.this,LanguageManager.getLangByKey("112174"),Toast.LENGTH_LONG).show();
                                        ReleaseBbsActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailed(int code, String msgJson) {
                                        ReleaseBbsActivity.this.finish();
                                    }

                                    @Override
                                    public void onFinish() {
                                        hideDialog();
                                    }
                                });
                            }
                        }
                    }).start();
                }else {
                    hideDialog();
                    Toast.makeText(ReleaseBbsActivity.this.getApplicationContext(),
                            LanguageManager.getLangByKey("112103"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        camrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is only offered while fewer than nine pictures are selected.
                if (selectPicAdapetr.picpath != null && selectPicAdapetr.picpath.size() < 9){
                    pickSystemImage();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addpicimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPicAdapetr.picpath != null && selectPicAdapetr.picpath.size() < 9) {
                    pickImage();
                }
            }
        });
        // The adapter is created after the click listeners are set. Those listeners only read
        // picpath when clicked, by which time it exists.
        selectPicAdapetr = new SelectPicAdapetr(this,path);
        mgridview.setAdapter(selectPicAdapetr);
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int childCount = parent.getChildCount();
                // Only the last visible grid cell opens the picker, and not when that cell is at
                // position 9 (the tenth slot).
                if (position == childCount-1 && position!=9){
                    pickImage();
                }
            }
        });

        queryTopicThemes();
    }
    /**
     * Records the theme and its text length, then puts the theme span in front of whatever is
     * already in the box and moves the cursor to the end.
     */
    private void onTopicThemeSelect(TopicTheme theme){
        mTopicTheme = theme;
        if(theme == null || TextUtils.isEmpty(theme.getText())){
            mTopicThemeLength = 0;
        }else {
            mTopicThemeLength = theme.getText().length();
        }
        SpannableStringBuilder seleceText = SpanHelper.getTextSpan(theme);
        if(seleceText != null){
            seleceText.append(editText.getText());
        }

        // The watcher is detached while the text is replaced, so the replacement is not seen as a
        // deletion inside the prefix, which would clear the theme that was just set.
        editText.removeTextChangedListener(mTextWatcher);
        editText.setText(seleceText);
        editText.setSelection(seleceText.length());
        editText.addTextChangedListener(mTextWatcher);
    }
    /**
     * Cuts the first mTopicThemeLength characters off s and resets the theme state and the
     * selector's highlight. Example: a 5-character prefix plus "hello" leaves "hello", and text of
     * 5 or fewer characters leaves the box empty.
     */
    private void clearSelectTopicTheme( CharSequence s){
        if(s == null)
            return;
        int len = mTopicThemeLength;
        editText.removeTextChangedListener(mTextWatcher);
        if(s.length() > len){
            editText.setText(s.subSequence(len, s.length()).toString());
        }else {
            editText.setText(null);
        }
        editText.addTextChangedListener(mTextWatcher);
        mTopicTheme = null;
        mTopicThemeLength = 0;
        mTopicThemeList.clearSelect();
    }

    /**
     * Returns the text after the theme prefix. Example: with a 5-character prefix and 12
     * characters of text, the last 7 characters are returned. Text shorter than the prefix is
     * returned whole.
     */
    private String getTopicText(){
        String text = editText.getText().toString();
        if(mTopicTheme == null){
            return text;
        }

        if(text.length() < mTopicThemeLength) {
            return text;
        }
        return text.substring(mTopicThemeLength);
    }
    private void showDialog(String msg){
        // A single dialog is created lazily and reused for every send.
        if(mDialog == null){
            mDialog = new ProgressDialog(this);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    private void hideDialog(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    /**
     * Blocking loop that must stay off the UI thread; it runs inside the send worker. It returns
     * null for a null or empty list. Otherwise it returns a list, which is empty rather than null
     * when every upload fails.
     */
    private ArrayList<PhotoInfo> sendPicToAws(List<String> imgPath) {
        if (imgPath == null || imgPath.isEmpty()){
            return null;
        }
        ArrayList<PhotoInfo> keys = new ArrayList<>();
        for (int i=0;i<imgPath.size();i++){
            PhotoInfo photoInfo = ImageUtil.sendImageToAws(this,imgPath.get(i));
            if (photoInfo != null){
                keys.add(photoInfo);
            }
        }
        return keys;
    }

    /**
     * With read permission, it opens the selector capped at the remaining slots, so 3 held
     * pictures allow 6 more. Without permission it asks for it, and onPermissionsGranted with code
     * 1003 calls this method again.
     */
    public void pickImage(){
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(this, perms)) {
            MultiImageSelector.create().showCamera(true).count(9 - selectPicAdapetr.picpath.size()).start(this, REQUEST_IMAGE);
        } else {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"),
                    REQUEST_STORAGE_PERMISSION, perms);
        }
    }

    private void pickSystemImage(){
        // The camera writes to one fixed file under the StorageAdapter directory, so each capture
        // reuses the same path. The file is shared through the FileProvider authority packageName
        // + ".fileprovider".
        File image = new File(StorageAdapter.getExternalStorageDirectory(), "/image/image.jpg");
        String pn = getPackageName();
        Uri uri = FileProvider.getUriForFile(this, pn + ".fileprovider", image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        Log.d("RBA", "create uri: uri=" + uri + ", pn=" + pn);
        startActivityForResult(intent, REQUEST_CAMERA);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result is handled whatever the resultCode, as long as data is present. The
        // chosen paths are appended after the pictures already held.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null){
                path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() != 0){
                    for (int i = 0; i < path.size(); i++) {
                        selectPicAdapetr.picpath.add(path.get(i));
                    }
                }
                selectPicAdapetr.notifyDataSetChanged();
                // Passes the picker's intent back as this activity's own result.
                setResult(RESULT_OK, data);
            }
        }else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The capture is turned into a saved file name. Nothing is added to the grid when that
            // name is null.
            String name = ImageHelper.saveImageToFile(this, data);
            if (name != null){
                Log.d("RBA", "save image: name=" + name);
                selectPicAdapetr.picpath.add(name);
                selectPicAdapetr.notifyDataSetChanged();
                setResult(RESULT_OK, data);
            }else{
                Log.d("RBA", "save image: name=null");
            }
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(requestCode == REQUEST_STORAGE_PERMISSION){
            pickImage();
        }else if (requestCode == REQUEST_CAMERA_PERMISSION){
            pickSystemImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial gets the same message, whichever request it came from.
        Toast.makeText(this,LanguageManager.getLangByKey("112102"),Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the theme choices once and filters them through wrapValidThemes before handing them to
     * the selector. On failure the selector is left as it was.
     */
    private void queryTopicThemes(){
        FirebaseManager.getInstance(this).queryTopicThemes(new IDataChange<List<TopicTheme>>() {
            @Override
            public void OnSuccess(List<TopicTheme> obj) {
                mTopicThemeList.setData(TopicThemeUtils.wrapValidThemes(obj));
            }

            @Override
            public void OnFailed() {
            }
        });
    }
}
