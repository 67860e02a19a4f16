/*
 * Started service that reads UpgradeOutputParams from its Intent and starts the download through
 * the shared UpgradeManager with no listener attached. With no listener, failure notices are
 * tappable and restart this service.
 */
package com.ixvenex.distributor.core.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 描述：<p> 升级进行服务 </p>
 */
public class UpgradeService extends Service {
    public static final String EXTRA_UPGRADE_PARAMS = "upgradeOutputParams";
    private UpgradeOutputParams outputParams;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent is ignored, and the return value asks the system to redeliver the last
            // intent if it restarts the service.
            return START_REDELIVER_INTENT;
        }
        outputParams = (UpgradeOutputParams) intent.getSerializableExtra(EXTRA_UPGRADE_PARAMS);

        if (outputParams != null) {
            // 根据升级信息，创建更新管理器
            UpgradeManager manager = UpgradeManager.getInstance(outputParams);

            // 开始下载
            manager.setListener(null);
            manager.startDownload();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
