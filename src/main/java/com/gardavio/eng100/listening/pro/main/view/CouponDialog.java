/*
 * Shows a coupon image in a dialog. The CouponImg argument, when present and non-empty, is
 * prefixed by ApiUrls.prependBaseUrl and loaded with Glide. A click on either the image or the
 * close icon dismisses the dialog.
 */
package com.gardavio.eng100.listening.pro.main.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.listening.R;

/**
 * 优惠券弹框：显示参数 CouponImg 的图片，点图片或关闭按钮关闭
 */
public class CouponDialog extends BaseDialogFragment {
    private ImageView couponImage;

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setContentView(R.layout.dialog_coupon);
        return dialog;
    }

    @Override
    protected void bindViews(Dialog dialog) {
        couponImage = dialog.findViewById(R.id.imageCoupon);
        couponImage.setOnClickListener(this);
        dialog.findViewById(R.id.imageClose).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Missing arguments, or a missing or empty CouponImg, skip the load, and the image view
        // keeps whatever its layout supplies.
        String imgUrl = bundle != null ? bundle.getString("CouponImg") : null;
        if (imgUrl != null && !imgUrl.isEmpty()) {
            GlideApp.with(activity).load(ApiUrls.prependBaseUrl(imgUrl)).into(couponImage);
        }
    }

    @Override
    public void onClick(View v) {
        // Both registered views share this handler, so the clicked view is not checked.
        dismissAllowingStateLoss();
    }
}
