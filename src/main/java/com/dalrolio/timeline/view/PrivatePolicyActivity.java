/*
 * Shows the timeline regulation text and records the user's acceptance of the version passed in
 * the "version" extra. The confirm button is enabled only while the checkbox is ticked. Confirming
 * stores the version locally and remotely and returns RESULT_OK. Backing out unticked logs a
 * refusal and returns RESULT_CANCELED.
 */
package com.dalrolio.timeline.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.TimeLineDot;
import com.dalrolio.timeline.manager.UserManager;

import java.util.HashMap;

public class PrivatePolicyActivity extends BaseActivity {

    private TextView titleView ;
    private TextView contentView;
    private CheckBox checkBoxView;
    private Button confirmView;

    /**
     * Defaults to 0 when the caller supplies no version.
     */
    private int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        version = getIntent().getIntExtra("version",0);

        titleView = findViewById(R.id.title_tv);
        contentView = findViewById(R.id.content_tv);
        checkBoxView = findViewById(R.id.checkbox);
        confirmView = findViewById(R.id.confirm_btn);

        titleView.setText(LanguageManager.getLangByKey("112171"));
        contentView.setText(LanguageManager.getLangByKey("4100035"));
        checkBoxView.setText(LanguageManager.getLangByKey("154109"));
        confirmView.setText(LanguageManager.getLangByKey("112172"));

        // Starts disabled, so acceptance needs an explicit tick first. The listener keeps the
        // enabled state in step with the checkbox.
        confirmView.setEnabled(false);
        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    confirmView.setEnabled(true);
                }else {
                    confirmView.setEnabled(false);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference key is per user: "timeline_rule" followed by the uid, so each
                // account on the device stores its own accepted version.
                SharePrefrenceUtil.putInt(getApplicationContext(), "timeline_rule"+ UserManager.getInstance().user.getUid(), version);
                FirebaseManager.getInstance(getApplicationContext()).setRegulationVersion(version);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Backing out with the box ticked skips the refusal event and sets no result here, so the
        // caller receives the platform default result.
        if(!checkBoxView.isChecked()){
            dotDisagreeRegulation();
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();

    }

    /**
     * Sends an analytics event named DisagreeRegulation that carries the refused version as a
     * string, for example "0" when no extra was given.
     */
    private void dotDisagreeRegulation() {
        HashMap<String,String> dotMap = new HashMap<>();
        dotMap.put("event","DisagreeRegulation");
        dotMap.put("regulationVersion",String.valueOf(version));
        TimeLineDot.dot(dotMap);
    }

}
