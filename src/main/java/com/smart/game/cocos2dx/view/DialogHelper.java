/*
 * Holds a dialog builder that shows its message as a link-aware text view instead of the
 * platform's plain message.
 */
package com.smart.game.cocos2dx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class DialogHelper {

    /**
     * An AlertDialog.Builder whose message may carry ClickableSpans: the message is shown in a
     * TextView with LinkMovementMethod, so its links take taps.
     */
    public static class DialogBuilder extends AlertDialog.Builder {

        public DialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            TextView messageView = new TextView(getContext());
            // 20 dp converted to pixels and truncated: density 1.5 gives 30 px, and 2.75 gives 55
            // px.
            int padding = (int) (20 * getContext().getResources().getDisplayMetrics().density);
            messageView.setPadding(padding, padding, padding, 0);
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // The message becomes the dialog's custom view, so a later setView replaces it.
            return setView(messageView);
        }

        public AlertDialog.Builder setMessageResource(int messageId) {
            // getText keeps the resource's styling spans, which getString would drop.
            return setMessage(getContext().getText(messageId));
        }
    }
}
