/*
 * Sets SendingDeviceActivity's titleBar and webView fields from a view tree, and clears them on
 * unbind. The one-argument constructor searches the window's decor view. A binding can be unbound
 * only once.
 */
package com.quatatec.creditwhitecard.send;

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
public class SendingDeviceActivity_ViewBinding implements Unbinder {
  private SendingDeviceActivity target;

  @UiThread
  public SendingDeviceActivity_ViewBinding(SendingDeviceActivity target) {
    // The decor view is used, so the activity must have set its layout before this binding is
    // created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendingDeviceActivity_ViewBinding(SendingDeviceActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", CustomTitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendingDeviceActivity target = this.target;
    // A repeated unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.webView = null;
  }
}
