/*
 * Scans a QR code with QRCodeView and returns the text over the event bus. start stores a callback
 * name in the intent, and initViews reads it back. onScanQRCodeSuccess posts a QrCodeResultEntity
 * pairing the scan text with that name, then finishes; MainActivity.receiveQRcode consumes it. The
 * camera starts with the scan frame in onStart, stops in onStop and is released in onDestroy, so
 * returning to the screen resumes scanning.
 */
package com.ixvenex.distributor.ui.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.android.module.base.util.event.EventBusUtil;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.constant.IntentKeys;
import com.ixvenex.distributor.notify.QrCodeResultEntity;

/**
 * 二维码扫码页面
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    @BindView(R.id.zxingview)
    QRCodeView mQRCodeView;

    @BindView(R.id.flashlight)
    Button mFlashLightView;

    String qrModel;// 扫码结果回传的回调名
    public static void start(Context context) {
        // Passes an empty callback name, so MainActivity.receiveQRcode forwards nothing to the
        // page.
        start(context,"");
    }

    public static void start(Context context,String qrModel) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra(IntentKeys.MODEL_KEY, qrModel);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void initViews() {
        super.initViews();
        qrModel = getIntent().getStringExtra(IntentKeys.MODEL_KEY);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mQRCodeView.setDelegate(this);
        mFlashLightView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
        super.initExtra();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQRCodeView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQRCodeView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Detection stops before the result is posted and the screen finishes.
        mQRCodeView.stopSpot();
        EventBusUtil.getInstance().post(new QrCodeResultEntity(result, qrModel));
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, "打开相机出错", Toast.LENGTH_SHORT).show();
    }

    private void vibrate() {
        Vibrator vibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flashlight:
                // Turns the flashlight on through the scanner view.
                mQRCodeView.openFlashlight();
                break;
            default:
                break;
        }
    }
}
