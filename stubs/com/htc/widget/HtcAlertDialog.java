// Stand-in for the phone maker's UI library (com.htc.widget), which no registry serves.
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog whose Builder carries a title, an icon, a message and a positive button.
 */
public class HtcAlertDialog extends AlertDialog {
    protected HtcAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mTitleId;
        private int mIconId;
        private int mMessageId;
        private int mPositiveTextId;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        public HtcAlertDialog create() {
            HtcAlertDialog dialog = new HtcAlertDialog(mContext);
            dialog.setTitle(mTitleId);
            dialog.setIcon(mIconId);
            dialog.setMessage(mContext.getText(mMessageId));
            dialog.setButton(BUTTON_POSITIVE, mContext.getText(mPositiveTextId), mPositiveListener);
            return dialog;
        }
    }
}
