package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library (not served here): told which button was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
