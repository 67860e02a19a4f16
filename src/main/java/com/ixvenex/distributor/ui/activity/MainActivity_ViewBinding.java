/*
 * Binds MainActivity's four layout views to its fields through Utils.findRequiredView calls, which
 * throw when an id is missing or has the wrong type. The one-argument constructor searches the
 * window's decor view. unbind clears the fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.ixvenex.distributor.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvenex.distributor.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.webViewLayout = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webViewLayout'", ViewGroup.class);
        target.startupLayout = Utils.findRequiredView(source, R.id.startup_layout, "field 'startupLayout'");
        target.startupBackView = Utils.findRequiredViewAsType(source, R.id.startup_back, "field 'startupBackView'", ImageView.class);
        target.startupFrontView = Utils.findRequiredViewAsType(source, R.id.startup_front, "field 'startupFrontView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Target is nulled just below, so this check catches a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webViewLayout = null;
        target.startupLayout = null;
        target.startupBackView = null;
        target.startupFrontView = null;
    }
}
