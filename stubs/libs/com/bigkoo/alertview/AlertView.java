/*
 * Builds a platform AlertDialog holding only the builder's title and destructive button; the
 * chosen style is ignored.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the AlertView library (not served here): a dialog with a title and a destructive
 * button, which reports position 0 to the listener when tapped.
 */
public class AlertView {
    public enum Style {
        Alert
    }

    private final AlertDialog dialog;

    private AlertView(final Builder builder) {
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setPositiveButton(builder.destructive, (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onItemClick(AlertView.this, 0);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String destructive;
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            // Only the centred alert style exists here.
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDestructive(String destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
