/*
 * Screen that shows one of two fixed texts, chosen by the "type" Intent extra, with a back button
 * that closes it.
 */
package com.ixvenex.distributor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvenex.distributor.R;

/**
 * 服务协议（type "0"）和隐私政策（type "1"）
 */
public class AgreementAndPrivacyActivity extends BaseActivity {

    @BindView(R.id.image_back)
    ImageView back;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.tv_content)
    TextView contentTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement_privacy;
    }

    @Override
    protected void initData() {
        super.initData();
        // Calling equals on the literal keeps a missing extra (null) safe; anything other than
        // "1", including null, falls through to the service agreement.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            title.setText(R.string.agreement_title_privacy);
            contentTextView.setText(R.string.agreement_content_privacy);
        } else {
            title.setText(R.string.agreement_title_service);
            contentTextView.setText(R.string.agreement_content_service);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this activity and sets no result for the caller.
                finish();
            }
        });
    }
}
