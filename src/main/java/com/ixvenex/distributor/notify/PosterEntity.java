/*
 * Plain pair of a View and the CouponImageEntity it displays; neither field is checked, so both
 * stay null until set.
 */
package com.ixvenex.distributor.notify;

import android.view.View;

/**
 * 海报视图及其图片数据，用于生成分享图片
 */
public class PosterEntity {

    private View view;
    private CouponImageEntity entity;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public CouponImageEntity getEntity() {
        return entity;
    }

    public void setEntity(CouponImageEntity entity) {
        this.entity = entity;
    }
}
