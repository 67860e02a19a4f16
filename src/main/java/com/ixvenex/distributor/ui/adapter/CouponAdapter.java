/*
 * Shows a coupon's image entries as poster rows (view type 1) and plain image rows (view type 2),
 * each with a select marker. bindCoupon loads the coupon, encodes its share URL into one QR bitmap
 * shared by every poster row, and refreshes the list. A row click posts the entry on the event bus
 * and toggles its selection, then a payload-0 change redraws only the marker. When a selected
 * poster's image finishes loading, the row posts a PosterEntity with its root view.
 */
package com.ixvenex.distributor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.android.module.base.event.bus.EventDispatcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.ui.view.BaseCouponViewHolder;
import com.ixvenex.distributor.util.CommonUtils;
import com.ixvenex.distributor.notify.CouponEntity;
import com.ixvenex.distributor.notify.CouponImageEntity;
import com.ixvenex.distributor.notify.PosterEntity;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<CouponImageEntity> imageList = new ArrayList<>();
    private CouponEntity couponEntity;
    /**
     * Built once per bindCoupon and reused by every poster row; it stays null until a coupon is
     * bound.
     */
    private Bitmap qrCodeBitmap = null;
    
    public CouponAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * A null entity is ignored and the previous coupon stays shown. The adapter adopts the
     * coupon's own list, so the coupon and getImageList share the select flags changed by clicks.
     */
    public void bindCoupon(CouponEntity entity) {
        if (entity != null) {
            this.couponEntity = entity;
            imageList = entity.getImageList();
            // Encodes the share URL into a QR bitmap at 55dp, in the qrcode colour, with the
            // launcher icon passed as the logo image.
            qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(entity.getShareUrl(), CommonUtils.dp2px(55.0F), context.getResources().getColor(R.color.qrcode),
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notifyDataSetChanged();
        }
    }
    
    public List<CouponImageEntity> getImageList() {
        // Returns the live list, not a copy, so it carries the current select flags.
        return imageList;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The entry's own type picks the holder: 1 builds a PosterHolder and 2 an ImageHolder.
        return imageList.get(position).getType();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCouponHolder(parent, viewType);
    }
    
    /**
     * Any other type falls to the default branch and returns null.
     */
    public BaseCouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {
        BaseCouponViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new PosterHolder(R.layout.item_share_poster, parent, viewType);
                break;
            case 2:
                viewHolder = new ImageHolder(R.layout.item_share_image, parent, viewType);
                break;
            default:
                break;
        }
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCouponViewHolder) holder, position);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderPayloads((BaseCouponViewHolder) holder, position, payloads);
    }
    
    public void bindViewHolder(BaseCouponViewHolder holder, int position) {
        bindViewHolderPayloads(holder, position, new ArrayList<>());
    }
    
    public void bindViewHolderPayloads(BaseCouponViewHolder holder, int position, List payloads) {
        CouponImageEntity entity = imageList.get(position);
        // Reattaches the coupon to the entry before every bind, because the holders read name,
        // money, rule and time limit through getAllEntity().
        entity.setAllEntity(couponEntity);
        // Empty payloads mean a full bind: texts, QR code, scale type, image load and click
        // listener.
        if (payloads.isEmpty()) {
            holder.bindData(imageList.get(position), position);
        } else {
            // Only the first payload is read. Payload 0, sent by a row click, swaps the select
            // marker alone and leaves the image and the poster event untouched; other values do
            // nothing.
            switch ((Integer) payloads.get(0)) {
                case 0:
                    switch (getItemViewType(position)) {
                        case 1:
                            ((PosterHolder) holder).updateSelection(entity);
                            break;
                        case 2:
                            ((ImageHolder) holder).updateSelection(entity);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    
    @Override
    public int getItemCount() {
        // Counts the adopted list; before bindCoupon it is the empty list made at construction, so
        // no rows show.
        return imageList.size();
    }
    
    /**
     * Poster row: the entry's image plus the coupon's texts and the shared QR bitmap, all inside
     * share_root so the whole poster view can be posted.
     */
    class PosterHolder extends BaseCouponViewHolder<CouponImageEntity> {
        private View rootView;
        private ImageView imageView, selectView, qrCodeView;
        private TextView nameView, priceView, denominationView, ruleView, timeLimitView;
        private SimpleTarget<Bitmap> imageTarget;
        
        
        public PosterHolder(int layout, ViewGroup parent, int type) {
            super(layout, parent, type);
            rootView = itemView.findViewById(R.id.share_root);
            imageView = itemView.findViewById(R.id.share_image);
            selectView = itemView.findViewById(R.id.share_sel);
            qrCodeView = itemView.findViewById(R.id.qrcode);
            nameView = itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.priceMoney);
            denominationView = itemView.findViewById(R.id.denominationMoney);
            ruleView = itemView.findViewById(R.id.rule);
            timeLimitView = itemView.findViewById(R.id.timeLimit);
        }
        
        @Override
        public void bindData(CouponImageEntity entity, int position) {
            if (entity.isSelect()) {
                selectView.setImageResource(R.mipmap.select);
            } else {
                selectView.setImageResource(R.mipmap.unselect);
            }
            // Hides the time-limit label when the flag is off, so a reused row doesn't keep it
            // visible.
            if (entity.getAllEntity().isTimeLimit()) {
                timeLimitView.setVisibility(View.VISIBLE);
            } else {
                timeLimitView.setVisibility(View.GONE);
            }
            nameView.setText(entity.getAllEntity().getName());
            priceView.setText(entity.getAllEntity().getPriceMoney());
            denominationView.setText(entity.getAllEntity().getDenominationMoney());
            // ORs the strike-through flag into the paint flags, so rebinding keeps the other flags
            // and sets this one only once.
            denominationView.getPaint().setFlags(denominationView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ruleView.setText(entity.getAllEntity().getRule());
            
            qrCodeView.setImageBitmap(qrCodeBitmap);
            // 0 fits to centre, 1 stretches and 2 crops; any other value leaves whatever scale
            // type the reused view already had.
            switch (entity.getScaleType()) {
                case 0:
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 2:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            
            // Runs again on every full rebind, so the image reloads and the poster event below can
            // fire more than once. The row's earlier load is cancelled first, so a late image of
            // the entity this reused row showed before neither lands here nor posts a poster.
            Glide.with(context).clear(imageTarget);
            imageTarget = Glide.with(context).asBitmap().load(entity.getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    setBitmap(resource, transition);
                }
                
                public void setBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                    Log.d("CouponAdapter", "onResourceReady");
                    imageView.setImageBitmap(resource);
                    // Posts only for a selected poster entry, and only when its image arrives;
                    // toggling selection later redraws through payload 0 and posts nothing here.
                    if (entity.getType() == 1 && entity.isSelect()) {
                        // 发送海报视图及其数据
                        PosterEntity posterEntity = new PosterEntity();
                        posterEntity.setView(rootView);
                        posterEntity.setEntity(entity);
                        EventDispatcher.getInstance().post(posterEntity);
                        
                    }
                }
                
            });
            
            // Replaced on each full bind, so the listener captures the entity and position from
            // the latest full bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is posted on every click, including for the fixed first poster,
                    // which doesn't toggle.
                    EventDispatcher.getInstance().post(entity);
                    if (position == 0 && entity.getType() == 1) {
                        // 第一张海报不能切换选中状态
                    } else {
                        entity.setSelect(!entity.isSelect());
                        // Payload 0 routes back through bindViewHolderPayloads to updateSelection,
                        // so the image isn't reloaded and the row isn't fully rebound.
                        notifyItemChanged(position, 0);
                    }
                    
                }
            });
        }
        
        /**
         * Redraws only the select marker from the entry's current flag; called for payload 0.
         */
        public void updateSelection(CouponImageEntity entity) {
            if (entity.isSelect()) {
                selectView.setImageResource(R.mipmap.select);
            } else {
                selectView.setImageResource(R.mipmap.unselect);
            }
        }
        
        
    }
    
    
    /**
     * Plain image row: a select marker and an image only, with no texts, QR code or poster event.
     */
    class ImageHolder extends BaseCouponViewHolder<CouponImageEntity> {
        private ImageView imageView, selectView;
        private SimpleTarget<Bitmap> imageTarget;
        
        
        public ImageHolder(int layout, ViewGroup parent, int type) {
            super(layout, parent, type);
            imageView = itemView.findViewById(R.id.share_image);
            selectView = itemView.findViewById(R.id.share_sel);
            
        }
        
        @Override
        public void bindData(CouponImageEntity entity, int position) {
            if (entity.isSelect()) {
                selectView.setImageResource(R.mipmap.select);
            } else {
                selectView.setImageResource(R.mipmap.unselect);
            }
            switch (entity.getScaleType()) {
                case 0:
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 2:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // Same cancel-then-load step as the poster row.
            Glide.with(context).clear(imageTarget);
            imageTarget = Glide.with(context).asBitmap().load(entity.getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    setBitmap(resource, transition);
                }
                
                public void setBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                    Log.d("CouponAdapter", "onResourceReady");
                    imageView.setImageBitmap(resource);
                }
                
            });
            
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDispatcher.getInstance().post(entity);
                    if (position == 0 && entity.getType() == 1) {
                        // 第一张海报不能切换选中状态
                    } else {
                        // Flips the flag on the shared entry object, so the coupon's list reflects
                        // the change too.
                        entity.setSelect(!entity.isSelect());
                        notifyItemChanged(position, 0);
                    }
                    
                }
            });
        }
        
        public void updateSelection(CouponImageEntity entity) {
            if (entity.isSelect()) {
                selectView.setImageResource(R.mipmap.select);
            } else {
                selectView.setImageResource(R.mipmap.unselect);
            }
        }
        
        
    }
    
}
