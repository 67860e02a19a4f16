// Stand-in for cn.bingoogolapple.qrcode.zxing.ZXingView (not served by any registry): the concrete QRCodeView
// used in the layout; decoding is done with zxing core in QRCodeView.decodeFrame.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
