/*
 * Shows a full-screen popup whose bottom menu panel slides up when shown and down when hidden. The
 * panel offers a capture option, either photo or video as fixed at construction, a file choice,
 * and cancel. Clicks on the root view and the three options all go to onClick, which calls back
 * into MainActivity and then hide. Only the cancel and background paths also call
 * cancelFileChooser. The popup is dismissed only when the slide-out animation ends.
 */
package com.dradera.supervision.home;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradera.supervision.R;

public class SelectedFileMenuPop implements View.OnClickListener {
    private MainActivity activity;
    public View rootView;
    public TextView tvPhoto;
    public TextView tvFile;
    public TextView tvCancel;
    public LinearLayout llMenu;
    private PopupWindow popupWindow;
    private boolean isHiding = false;
    /**
     * Decides whether the first option records video instead of taking a photo. It never changes
     * after construction.
     */
    private boolean chooseVideo;

    public SelectedFileMenuPop(MainActivity activity, boolean chooseVideo) {
        this.activity = activity;
        this.chooseVideo = chooseVideo;
        // Inflated with a null parent, so the popup's own MATCH_PARENT size governs the layout.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pop_selected_file, null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        tvPhoto = rootView.findViewById(R.id.tv_photo);
        tvFile = rootView.findViewById(R.id.tv_file);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        llMenu = rootView.findViewById(R.id.ll_menu);
        // Only the label changes in video mode. The same view id still routes to the capture
        // branch in onClick.
        if (chooseVideo) {
            tvPhoto.setText("录像");
        }

        // The root covers the whole screen, so a tap outside the menu panel lands here and takes
        // the default branch, which cancels just like tvCancel.
        rootView.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvFile.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void show() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // Moves the panel from 600 px below its resting place up into place over 300 ms. hide runs
        // the mirror of this animation.
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                600, 0);
        animation.setDuration(300);
        llMenu.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo:
                if (chooseVideo) {
                    activity.takeVideo();
                } else {
                    activity.takePhoto();
                }
                // Passes false so cancelFileChooser is not called after the user made a choice.
                hide(false);
                break;
            case R.id.tv_file:
                activity.chooseFile();
                hide(false);
                break;
            // Covers tvCancel and rootView, the only other views wired to this listener.
            default:
                hide(true);
                break;
        }
    }

    /**
     * isHiding stops a second hide while the 300 ms slide-out runs, so a double tap cannot call
     * cancelFileChooser or dismiss twice. The flag clears only when the animation ends.
     */
    private void hide(boolean cancelChooser) {
        if (isHiding) {
            return;
        }
        isHiding = true;
        if (cancelChooser) {
            // The activity is told at once, although the popup stays on screen for the 300 ms
            // slide-out.
            activity.cancelFileChooser();
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 600);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHiding = false;
                // Dismissing here rather than up front lets the slide-out play in full, and the
                // cleared flag lets this instance be shown and hidden again.
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llMenu.startAnimation(animation);
    }
}
