/*
 * Assigns LoginActivity's five views from its layout to the activity's fields and nulls them on
 * unbind. ButterKnife.bind in BaseActivity.onCreate creates it once setContentView has run, and
 * LoginActivity reads the fields in initListeners and its click handling.
 */
package com.ixvenex.distributor.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvenex.distributor.R;

public class LoginActivity_ViewBinding implements Unbinder {

    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so the lookups search the activity's whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Required lookups throw when an id is missing or the view has another class, so a layout
        // change shows up at bind time rather than as a null field later.
        target.mMobileView = Utils.findRequiredViewAsType(source, R.id.login_mobile, "field 'mMobileView'", EditText.class);
        target.mInputCodeView = Utils.findRequiredViewAsType(source, R.id.login_inputCode, "field 'mInputCodeView'", EditText.class);
        target.mRequestCodeView = Utils.findRequiredViewAsType(source, R.id.login_requestCode, "field 'mRequestCodeView'", TextView.class);
        target.mRequestLoginView = Utils.findRequiredViewAsType(source, R.id.login_requestLogin, "field 'mRequestLoginView'", TextView.class);
        // Typed only as View, so no class check is made and any view with this id is accepted.
        target.closeView = Utils.findRequiredView(source, R.id.login_close, "field 'closeView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // target is cleared before the fields, so each binding can be undone once and a second
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMobileView = null;
        target.mInputCodeView = null;
        target.mRequestCodeView = null;
        target.mRequestLoginView = null;
        target.closeView = null;
    }
}
