/*
 * Shows a placeholder icon and button label for the current NetState, or hides itself as GONE in
 * NET_NORMAL. The child views are created lazily on the first onMeasure, which then applies the
 * current state; before that, setCurrentState only changes visibility. Clicks on the layout go to
 * the registered OnNetWorkClickListener with the current state, or, when none is set, open
 * wireless settings in NET_NULL. Icons and labels are stored on the shared enum constants, so
 * changing them affects every NetWorkLayout in the process.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class NetWorkLayout extends FrameLayout{

    private ImageView iconView;
    private Button actionButton;
    private NetState currentState = NetState.NET_NORMAL;
    /**
     * Makes sure initViews adds the children once, after the first measure pass.
     */
    private boolean viewsInitialized = false;

    public NetWorkLayout(@NonNull Context context) {
        super(context,null);
    }

    public NetWorkLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
    }

    public NetWorkLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews(){
        iconView = new ImageView(getContext());
        // The icon is a square with side x60, centered horizontally at the top.
        LayoutParams imageParams = new LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x60),
                AndroidUtils.getDimensionPixelSize(R.dimen.x60));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(iconView,imageParams);

        // From API 24 the button uses the platform borderless style; earlier versions use the
        // default button, and both get a background color from a resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actionButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        } else {
            actionButton = new Button(getContext());
        }
        actionButton.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                AndroidUtils.getDimensionPixelSize(R.dimen.x12));
        actionButton.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
        LayoutParams buttonParams = new LayoutParams(
                AndroidUtils.getDimensionPixelSize(R.dimen.x70),
                AndroidUtils.getDimensionPixelSize(R.dimen.y35));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin equals the icon size, which places the button just below the icon inside
        // the FrameLayout.
        buttonParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x60);
        addView(actionButton,buttonParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A registered listener fully replaces the default action. Without one, only
                // NET_NULL does anything, launching wireless settings from this view's context.
                if (clickListener!=null) {
                    clickListener.onNetWorkClick(v, currentState);
                }else{
                    if (currentState == NetState.NET_NULL){
                        getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            }
        });

        // Applies the state that was current before the views existed.
        updateView();
    }

    private void updateView(){
        int iconResId = currentState.icon();
        // -1 marks a state with no icon; NET_NORMAL uses it, so the layout becomes GONE.
        if (iconResId != -1){
            setVisibility(VISIBLE);
            if (iconView != null) {
                iconView.setImageResource(iconResId);
            }
            if (actionButton != null ){
                String action = currentState.action;
                actionButton.setText(action);
            }
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Swaps the reference that updateView writes to. initViews assigns its own view on the first
     * measure, so only a view set after that is kept.
     */
    public void setNetWorkIconView(ImageView imageIconView){
        this.iconView = imageIconView;
    }

    public void setNetWorkButton(Button button){
        this.actionButton = button;
    }

    public void setStateErrorDrawable(@DrawableRes int resId){
        // Changes the enum constant itself, so the new icon applies to every layout for the rest
        // of the process.
        NetState.NET_ERROR.iconOf(resId);
    }

    public void setStateNullDrawable(@DrawableRes int resId){
        NetState.NET_NULL.iconOf(resId);
    }

    public void setStateErrorAction(String str){
        NetState.NET_ERROR.actionOf(str);
    }

    public void setStateNullAction(String str){
        NetState.NET_NULL.actionOf(str);
    }

    public void setCurrentState(NetState state){
        currentState = state;
        updateView();
    }

    public NetState getCurrentState() {
        return currentState;
    }

    /**
     * Optional; when null, the click handler falls back to the settings action.
     */
    private OnNetWorkClickListener clickListener;

    public void setOnNetWorkClickListener(OnNetWorkClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!viewsInitialized) {
            viewsInitialized = true;
            initViews();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Each constant pairs a drawable resource with a button label, both public and changeable
     * through iconOf and actionOf.
     */
    public enum NetState{
        // 网络不可用，点击进入设置
        NET_NULL(R.drawable.ic_net_null,"设置网络"),
        // 网络错误，点击重新加载
        NET_ERROR(R.drawable.ic_net_wrong,"重新加载"),
        // 暂无内容，不可操作
        NET_DATA_EMPTY(R.drawable.ic_empty_content,"暂无内容"),
        // 网络正常，不显示内容
        NET_NORMAL(-1,"");

        @DrawableRes
        public int netIcon;

        public String action;

        NetState(@DrawableRes int icon,String action){
            this.netIcon = icon;
            this.action = action;
        }

        @DrawableRes
        public int icon(){
            return this.netIcon;
        }

        public void iconOf(@DrawableRes int icon){
            this.netIcon = icon;
        }

        public String action(){
            return this.action;
        }

        public void actionOf(String action){
            this.action = action;
        }
    }

    public interface OnNetWorkClickListener{
        void onNetWorkClick(View v,NetState state);
    }
}
