/*
 * Asks the user to accept a user agreement and a privacy policy through a chain of three dialogs
 * that cannot be cancelled, and keeps a granted answer in shared preferences. requestAuthorization
 * stores the callback. For two channel values read from the app's manifest meta-data it grants at
 * once; otherwise it opens the first dialog. Refusing the first dialog opens a second one,
 * refusing that opens an exit prompt, and the exit prompt either returns to the first dialog or
 * reports onDenied. Accepting in either of the first two dialogs goes through grantAuthorization,
 * the only method that writes the stored flag.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.game.analytics.AnalyticsEvents;
import com.smart.game.cocos2dx.view.DialogHelper;
import com.smart.game.hulumanor.R;

public class UserAuthManager {
    private Context context;
    /**
     * Set by requestAuthorization. If it is given null, grantAuthorization does nothing and the
     * exit prompt reports nothing.
     */
    private AuthCallback callback;
    /**
     * Read from preferences in the constructor and set again by a later grant. isAuthorized
     * returns this value.
     */
    private boolean authorized = false;

    /**
     * The stored answer is read only here, so a grant saved later by another instance is not seen
     * by this instance's isAuthorized.
     */
    public UserAuthManager(Context context) {
        this.context = context;
        authorized = loadAuthorizedState();
    }

    /**
     * Opens the address in the app's BrowserActivity rather than an outside browser.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Writes the same preferences file and key that loadAuthorizedState reads, so the two names
     * must stay in step. commit writes synchronously, and its success result is ignored.
     */
    private void saveAuthorizedState(boolean authorized) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cocos_game", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean("user_authorized_state", authorized);
        ed.commit();
    }


    /**
     * Reads the channel string from the application's manifest meta-data. If the bundle is absent
     * or the lookup throws, the exception is caught and the empty string is returned. If the key
     * is absent, getString returns null, and the equals checks in requestAuthorization treat that
     * as no match.
     */
    private String getChannel() {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * First dialog: the text of auth_message1, with two clickable, coloured ranges. One opens the
     * user agreement and the other the privacy policy, each in BrowserActivity, and each logs a
     * click event labelled with this dialog.
     */
    private void showAgreementDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setTitle("温馨提示");

        View contentView = LayoutInflater.from(context).inflate(R.layout.authorize_dialog_content_view, null);
        TextView messageView = contentView.findViewById(R.id.message_view);
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(context.getString(R.string.auth_message1));
        ClickableSpan agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://portal.example/static/userrule.html");
                AnalyticsEvents.onEventWithLabel(context, "click_user_agreement", "UserAuthManagershowDialog1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the theme's link colour but drops the underline; every link in this file
                // draws the same way.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://portal.example/static/secret.html");
                AnalyticsEvents.onEventWithLabel(context, "click_privacy_policy", "UserAuthManagershowDialog1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The offsets are character positions in the text of auth_message1, with exclusive ends,
        // so 31 to 37 covers six characters. They must change together with that string, or the
        // links cover the wrong words, and setSpan throws if the text is shorter than 44
        // characters.
        ssb.setSpan(agreement, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints the agreement range a fixed colour; the privacy range below gets the same colour.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacy, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans are drawn but do not respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(contentView);

        // Accepting grants authorization first, then dismisses the dialog and logs the choice.
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grantAuthorization();
                dialog.dismiss();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog1", "label_sure");
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing here does not deny anything yet; it moves on to the second dialog.
                showPrivacyDialog();
                dialog.dismiss();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog1", "label_cancel");
            }
        });
        // Not cancelable, so the back key and touches outside cannot close the dialog; only its
        // two buttons can.
        builder.setCancelable(false);
        builder.create().show();
        // The show event is logged after show() returns, once each time the dialog is built.
        AnalyticsEvents.onEventWithLabel(context, "auth_dialog1", "label_show");
    }

    /**
     * Second dialog, reached by refusing the first. It has the same two links but uses the text of
     * auth_message2, is passed through setMessage instead of a custom view, and logs under the
     * second dialog's label.
     */
    private void showPrivacyDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setTitle("温馨提示");

        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(context.getString(R.string.auth_message2));
        ClickableSpan agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://portal.example/static/userrule.html");
                AnalyticsEvents.onEventWithLabel(context, "click_user_agreement", "UserAuthManagershowDialog2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://portal.example/static/secret.html");
                AnalyticsEvents.onEventWithLabel(context, "click_privacy_policy", "UserAuthManagershowDialog2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Offsets into auth_message2: 6 to 12 and 13 to 19, each six characters with an exclusive
        // end. They must track that string's wording.
        ssb.setSpan(agreement, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacy, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setMessage(ssb);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grantAuthorization();
                dialog.dismiss();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog2", "label_sure");
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing a second time leads to the exit prompt rather than to a denial.
                dialog.dismiss();
                showExitDialog();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog2", "label_cancel");
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        AnalyticsEvents.onEventWithLabel(context, "auth_dialog2", "label_show");
    }

    /**
     * Does nothing when no callback is set. Otherwise the callback runs first, then the answer is
     * committed and the field is set. An exception from onAuthorized leaves both unchanged.
     */
    private void grantAuthorization() {
        if (callback != null) {
            callback.onAuthorized();
            saveAuthorizedState(true);
            authorized = true;
        }
    }

    /**
     * Last dialog in the chain. Choosing to view the agreement restarts at the first dialog, so
     * the chain can loop until the user accepts or exits.
     */
    private void showExitDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
        builder.setTitle("温馨提示");
        builder.setMessageResource(R.string.auth_message3);
        builder.setPositiveButton("查看协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showAgreementDialog();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog3", "label_sure");
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exiting reports an empty message and stores nothing, so the preference keeps
                // whatever it held before.
                if (callback != null) {
                    callback.onDenied("");
                }
                dialog.dismiss();
                AnalyticsEvents.onEventWithLabel(context, "auth_dialog3", "label_cancel");
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        AnalyticsEvents.onEventWithLabel(context, "auth_dialog3", "label_show");
    }

    /**
     * Returns false when the key has never been written.
     */
    private boolean loadAuthorizedState() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cocos_game", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("user_authorized_state", false);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Returns true on either path, and the channel is read once for each comparison. For the two
     * listed channels, grantAuthorization runs at once with the new callback, so onAuthorized is
     * called before this method returns.
     */
    public boolean requestAuthorization(AuthCallback callback) {
        this.callback = callback;
        // These channels skip the agreement dialog and are authorized directly
        if ("notification".equals(getChannel()) || "amigolauncher".equals(getChannel())) {
            grantAuthorization();
        } else {
            showAgreementDialog();
        }
        return true;
    }

    /**
     * onDenied is reached only from the exit prompt, and always with an empty string.
     */
    public interface AuthCallback {
        void onAuthorized();

        void onDenied(String message);
    }
}
