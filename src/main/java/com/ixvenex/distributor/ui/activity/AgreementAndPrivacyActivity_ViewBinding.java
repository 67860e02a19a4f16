/*
 * Wires the three views of AgreementAndPrivacyActivity into its fields and clears them again.
 * ButterKnife.bind in BaseActivity.onCreate creates it after setContentView has run, so the
 * lookups find the inflated layout.
 */
package com.ixvenex.distributor.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvenex.distributor.R;

public class AgreementAndPrivacyActivity_ViewBinding implements Unbinder {

    private AgreementAndPrivacyActivity target;

    @UiThread
    public AgreementAndPrivacyActivity_ViewBinding(AgreementAndPrivacyActivity target) {
        // The window's decor view contains the whole content layout, so every id in the activity's
        // layout can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AgreementAndPrivacyActivity_ViewBinding(AgreementAndPrivacyActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view is not of the given class,
        // so a layout that lacks one of these ids fails at bind time and not later as a null
        // field.
        target.back = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'back'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.contentTextView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTextView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AgreementAndPrivacyActivity target = this.target;
        // Clearing target first means a second unbind throws instead of silently clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.title = null;
        target.contentTextView = null;
    }
}
