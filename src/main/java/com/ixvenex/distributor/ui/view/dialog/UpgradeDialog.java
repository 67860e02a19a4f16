/*
 * Dialog that offers an app upgrade described by UpgradeOutputParams. The MUST policy makes it
 * uncancellable and hides the ignore and close views. Otherwise, ignore records the version
 * through UpgradeManager2 and close just dismisses. The upgrade button calls upgrade, which either
 * installs a finished package or starts a download through UpgradeManager and shows progress in
 * the button text.
 */
package com.ixvenex.distributor.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvenex.distributor.R;
import com.ixvenex.distributor.core.upgrade.UpgradeManager;
import com.ixvenex.distributor.core.upgrade.UpgradeManager2;
import com.ixvenex.distributor.core.upgrade.UpgradeOutputParams;
import com.ixvenex.distributor.core.upgrade.VersionUtils;

/**
 * 升级弹窗：可选升级（策略1）可忽略或关闭，强制升级（策略2）不能取消
 */
public class UpgradeDialog extends Dialog {

    private Activity activity;
    private UpgradeOutputParams params;
    private TextView upgradeButton;
    /**
     * Bound to the main looper, so updates posted from the download listener run on the UI thread
     * whichever thread calls the listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpgradeDialog(Activity activity, UpgradeOutputParams params) {
        super(activity);
        this.activity = activity;
        this.params = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);

        boolean required = params.getUpgradePolicy() == UpgradeOutputParams.UPGRADE_POLICY_MUST;
        setCancelable(!required);
        // Outside touches never close the dialog, even when the upgrade is optional, so an
        // optional dialog closes only through the back key or the ignore and close views.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.upgrade_title)).setText(
                activity.getString(R.string.upgrade_new_version, params.getVersionName()));
        ((TextView) findViewById(R.id.upgrade_info)).setText(params.getUpgradeInfo());

        upgradeButton = findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgrade();
            }
        });

        View ignoreView = findViewById(R.id.upgrade_ignore);
        View closeView = findViewById(R.id.upgrade_close);
        if (required) {
            ignoreView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else {
            ignoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeManager2.ignoreVersion(UpgradeDialog.this.params);
                    dismiss();
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public TextView getUpgradeButton() {
        return upgradeButton;
    }

    /**
     * 安装包已下载完成则直接安装，否则开始下载并在按钮上显示进度
     */
    private void upgrade() {
        UpgradeManager upgradeManager = UpgradeManager.getInstance(params);
        // When the package is already on disk, the tap opens the system installer instead of
        // downloading again. After a successful download the button reads as install, and the next
        // tap takes this branch if isDownloadComplete then reports true.
        if (upgradeManager.isDownloadComplete()) {
            activity.startActivity(VersionUtils.getInstallIntent(upgradeManager.getApkFile().getAbsolutePath()));
            return;
        }
        upgradeManager.setListener(new UpgradeManager.UpgradeListener() {
            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        upgradeButton.setText(activity.getString(R.string.upgrade_downloading, progress));
                    }
                });
            }

            @Override
            public void onFinished(final boolean success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the button invites a retry; tapping it runs upgrade again,
                        // which starts a fresh download.
                        upgradeButton.setText(success ? R.string.upgrade_install : R.string.upgrade_retry);
                    }
                });
            }
        });
        // Shows 0 percent at once so the button changes before the first progress callback; the
        // listener is set before startDownload so no early callback is missed.
        upgradeButton.setText(activity.getString(R.string.upgrade_downloading, 0));
        upgradeManager.startDownload();
    }
}
