/*
 * Developer screen that closes itself when its remote switch is disabled. Otherwise it lets a
 * tester toggle the native chat UI switch, set the SDK log level, and initialise or play an AdMob
 * ad by unit id. initView binds the views and wires the switch and log controls. initData then
 * fills the unit id field and wires the two ad buttons, so it relies on initView having already
 * assigned those fields. Both ad buttons read the unit id from the text field at click time, so
 * edits take effect without reopening the screen.
 */
package com.dalrolio.ecg.chatui.developer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.dalrolio.chatservice.admob.AdMobApi;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.ecg.chatui.activity.BaseActivity;
import com.dalrolio.ecg.chatui.lib.R;

public class DeveloperActivity extends BaseActivity {

    /**
     * Default text put in the unit id field by initData; the tester can overwrite it before
     * pressing init or play.
     */
    private static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


    private static final String TAG = "DeveloperActivity";
    private Button mAdsInitButton;
    private Button mAdsPlayButton;
    private EditText mAdsUnitIdView;
    private Switch mChatSwitch;
    private EditText mLogLevel;
    private Button mLogButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only asks for the activity to close and does not return, so super.onCreate
        // below still runs in both cases.
        if (SwitchManager.isDisable("ecg_chat_developer_switch_ad")) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_developer);
    }

    @Override
    protected void initView() {
        mActionbar.setTitle("开发者模式");
        mAdsInitButton = findViewById(R.id.ecg_chatui_ads_init);
        mAdsUnitIdView = findViewById(R.id.ecg_chatui_ads_unit_id);
        mAdsPlayButton = findViewById(R.id.ecg_chatui_ads_play);
        mChatSwitch = findViewById(R.id.ecg_chatui_new_chat_switch);
        mLogLevel = findViewById(R.id.ecg_chatui_new_chat_log_level);
        mLogButton = findViewById(R.id.ecg_chatui_new_chat_log_level_button);
        // The initial checked state is applied before the listener is attached, so loading it does
        // not write the switch back.
        mChatSwitch.setChecked(SwitchManager.isEnable("chat_ui_android_v1"));
        mChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                SwitchManager.setNativeSwitch("chat_ui_android_v1", isSelect);
            }
        });
        // Concatenating with an empty string passes a CharSequence; setText(int) would treat the
        // level as a string resource id.
        mLogLevel.setText("" + SDKLog.getLevel());
        mLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKLog.setLevel(parseLogLevel());
            }
        });
    }

    @Override
    protected void initData() {

        mAdsUnitIdView.setText(ADMOB_UNIT_ID);
        mAdsInitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdMobManager.getInstance().initAdMob(mAdsUnitIdView.getText().toString());
            }
        });
        mAdsPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showAdMob is only called when the manager reports an ad can be shown; otherwise
                // a toast is shown and no ad request is made.
                if(AdMobManager.getInstance().isCanShowAdMob()) {
                    AdMobManager.getInstance().showAdMob(DeveloperActivity.this, mAdsUnitIdView.getText().toString(), new AdMobApi.OnPlayListener() {
                        @Override
                        public void onPlayResult(String unitId, boolean success, int code) {
                            if (success) {
                                Toast.makeText(DeveloperActivity.this, "广告播放成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeveloperActivity.this, "广告播放失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(DeveloperActivity.this, "广告播放无法加载", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the level typed in the field. Any parse failure, such as empty text or "abc", falls
     * back to 3, while "5" is returned as is with no range check.
     */
    private int parseLogLevel() {
        try{
            return  Integer.parseInt(mLogLevel.getText().toString());
        }catch (Exception e){
        }
        return 3;
    }

    /**
     * Left empty; this screen does its setup in the no-argument initData instead.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }


}
