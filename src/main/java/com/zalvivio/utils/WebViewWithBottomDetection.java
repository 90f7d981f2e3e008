/*
 * A WebView that fades a linked view in and marks it enabled once scrolling nears the bottom of
 * the page, and fades it out and disables it otherwise. setViewToTrigger must be called first,
 * because with no view the scroll handler does nothing.
 */
package com.zalvivio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.zalvivio.R;

public class WebViewWithBottomDetection extends WebView{

  private View mView;
  private Animation anim_fade_in;
  private Animation anim_fade_out;
  private boolean isButtonVisible;
  private Context context;

  public WebViewWithBottomDetection(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.context = context;
    isButtonVisible = false;
    init();
  }

  public WebViewWithBottomDetection(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    isButtonVisible = false;
    init();
  }

  public WebViewWithBottomDetection(Context context) {
    super(context);

    this.context = context;
    isButtonVisible = false;
    init();
  }

  private void init(){

    anim_fade_in = AnimationUtils.loadAnimation(context, R.anim.caption_fade_in);
    anim_fade_out = AnimationUtils.loadAnimation(context, R.anim.caption_fade_out);
    // Fill-after keeps the view at the animation's end opacity after it finishes, so it does not
    // snap back.
    anim_fade_in.setFillAfter(true);
    anim_fade_out.setFillAfter(true);
  }

  public void setViewToTrigger(View view){
    mView = view;
  }

  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // Converts the content height to on-screen pixels. With a content height of 2000 and a scale
    // of 1.5, h is 3000, so the threshold is 3000 − 100 = 2900.
    int h = (int) Math.floor(this.getContentHeight() * this.getScale());
    int webViewHeight = this.getMeasuredHeight();

    /*Fade the trigger view in once the scroll reaches the last thirtieth of the content, out otherwise*/
    if(mView!= null){
      if ((getScrollY() + webViewHeight) >= (h - h/30)) {
        // The flag limits the animation to real state changes, so steady scrolling past the
        // threshold does not restart the fade each time.
        if(!isButtonVisible){
          mView.startAnimation(anim_fade_in);
          mView.setEnabled(true);
        }

        isButtonVisible = true;
      } else {
        if(isButtonVisible) {
          mView.startAnimation(anim_fade_out);
          // Disabling the view along with hiding it means it ignores clicks while it is faded out.
          mView.setEnabled(false);
        }

        isButtonVisible = false;
      }
    }
  }

}
