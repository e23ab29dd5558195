/*
 * Sets UpLimitActivity's titleBar and webView fields from a view tree, and later clears them. The
 * one-argument constructor searches the window's decor view. unbind may run only once.
 */
package com.quatatec.creditwhitecard.limit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

/**
 * Written as ButterKnife's processor writes it: binds the title bar and the WebView.
 */
public class UpLimitActivity_ViewBinding implements Unbinder {
  private UpLimitActivity target;

  @UiThread
  public UpLimitActivity_ViewBinding(UpLimitActivity target) {
    // The decor view is searched, so the content view must be set before this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpLimitActivity_ViewBinding(UpLimitActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", CustomTitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpLimitActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.webView = null;
  }
}
