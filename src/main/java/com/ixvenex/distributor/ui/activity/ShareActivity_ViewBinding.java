/*
 * Binds ShareActivity's seven annotated view fields by looking up their ids in a source view, and
 * unbind sets them all back to null. The one-argument constructor uses the activity's window decor
 * view as the source.
 */
package com.ixvenex.distributor.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.ixvenex.distributor.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Looks views up in the decor view, so the activity's content view must already be set when this
   * runs.
   */
  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is not found or, for the typed lookups, if the view has another
   * class; the message string names the field.
   */
  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.back, "field 'backView'");
    target.imageRecyclerView = Utils.findRequiredViewAsType(source, R.id.imageList, "field 'imageRecyclerView'", RecyclerViewPager.class);
    target.shareWeixinView = Utils.findRequiredView(source, R.id.share_weixin, "field 'shareWeixinView'");
    target.shareWeixinCircleView = Utils.findRequiredView(source, R.id.share_weixin_circle, "field 'shareWeixinCircleView'");
    target.copyView = Utils.findRequiredView(source, R.id.copyHandler, "field 'copyView'");
    target.sloganView = Utils.findRequiredViewAsType(source, R.id.copySlogan, "field 'sloganView'", TextView.class);
    target.urlView = Utils.findRequiredViewAsType(source, R.id.copyUrl, "field 'urlView'", TextView.class);
  }

  /**
   * Clears target first, so a second unbind throws instead of nulling the fields again.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.imageRecyclerView = null;
    target.shareWeixinView = null;
    target.shareWeixinCircleView = null;
    target.copyView = null;
    target.sloganView = null;
    target.urlView = null;
  }
}
