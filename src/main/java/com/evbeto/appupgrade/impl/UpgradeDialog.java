/*
 * Shows the upgrade prompt as a non-cancelable dialog whose layout follows a State: a Yes button,
 * an optional No link, a title, a release note and a progress area. Callers set the texts,
 * listeners and No visibility before show, because onCreate binds the views and applies those
 * stored values once. setState and setProgress work on the views, so they need the dialog to have
 * been created first. A state change is stored at once but redrawn later through post, and a Yes
 * click reports whichever state is current.
 */
package com.evbeto.appupgrade.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.utils.Log;

public class UpgradeDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private TextView noButton;

    private ViewGroup progressRoot;
    private ProgressBar progressBar;
    private TextView progressTipView;
    private TextView rateView;

    /**
     * These values are held until onCreate applies them; changing them after the views are built
     * does not reach the screen.
     */
    private String messageText;

    private String titleText;
    private SpannableString titleSpan;

    private String yesText;
    private String noText;

    private NoClickListener noListener;
    private YesClickListener yesListener;

    /**
     * Current phase, handed to the Yes listener on each click; it starts as the constructor's
     * initState.
     */
    private State state = State.IDLE;

    /**
     * When false, applyContent hides No, and PAUSE and DOWNLOAD_ERROR leave it without text or a
     * handler.
     */
    private boolean needNo;

    public UpgradeDialog(Context context, int themeResId, State initState) {
        super(context, themeResId);

        state = initState;
    }


    private void bindViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);

        progressRoot = findViewById(R.id.progress_root);
        progressBar = findViewById(R.id.progress);
        progressTipView = findViewById(R.id.progress_tip);
        rateView = findViewById(R.id.rate);
    }


    private void applyContent() {
        if (titleText != null) {
            titleView.setText(titleText);
        }

        // A span from setTitleText wins over titleText because it is applied second.
        if (titleSpan != null) {
            titleView.setText(titleSpan);
        }

        if (messageText != null) {
            messageView.setText(messageText);
        }

        if (yesText != null) {
            yesButton.setText(yesText);
        }

        // No shows only when needNo is true and a text was given; when needNo is false it is
        // hidden even if a text was given.
        if (noText != null && needNo) {
            noButton.setText(noText);
            noButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
            noButton.getPaint().setAntiAlias(true);
            noButton.setVisibility(View.VISIBLE);
        }

        if (!needNo) {
            noButton.setVisibility(View.GONE);
        }

        // Initial layout: DOWNLOAD shows progress in place of Yes, and every other state shows Yes
        // and hides progress.
        if (state == State.DOWNLOAD) {
            yesButton.setVisibility(View.GONE);
            progressRoot.setVisibility(View.VISIBLE);
        } else {
            yesButton.setVisibility(View.VISIBLE);
            progressRoot.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesListener != null) {
                    // The state is read at click time, so the listener sees any change made by
                    // setState.
                    yesListener.onYesClick(state);
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noListener != null) {
                    noListener.onNoClick();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_dialog);
        // Neither a touch outside nor Back closes the dialog; closing is left to the buttons and
        // to dismiss calls.
        this.setCanceledOnTouchOutside(false);

        // Views must be bound first, since both the content and listener steps dereference them.
        bindViews();
        applyContent();
        bindListeners();

        this.setCancelable(false);
    }


    public interface YesClickListener {
        void onYesClick(State state);
    }

    public interface NoClickListener {
        void onNoClick();
    }

    public State getState() {
        return state;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);

        // For example, 42 is shown as "42%".
        StringBuilder sb = new StringBuilder(String.valueOf(progress)).append("%");
        rateView.setText(sb.toString());
    }

    public void setTitleText(SpannableString span) {
        titleSpan = span;
    }

    public void setState(State state) {
        // An unchanged state returns early, so repeated updates post no layout work.
        if (this.state == state) {
            Log.d("MyDialog", "state equal");
            return;
        }

        this.state = state;

        // The new state is stored now but drawn only when the view's queue runs the Runnable, so
        // getState reports it before the layout changes.
        yesButton.post(new Runnable() {
            @Override
            public void run() {

                updateLayout();
            }
        });
    }

    public void setMessageText(String text) {
        // In INSTALL the release note is replaced by the install text and the argument is dropped.
        if (state == State.INSTALL) {
            messageText = getContext().getString(R.string.update_install_txt);
            return;
        }

        this.messageText = text;
    }

    public void setNoButton(String text, NoClickListener listener) {
        if (text != null) {
            this.noText = text;
        }

        this.noListener = listener;
    }

    public void setYesButton(String text, YesClickListener listener) {
        // A null label is chosen from the state at the time of the call: the install label for
        // INSTALL, the update label otherwise.
        if (text == null) {
            if (state.equals(State.INSTALL)) {
                text = getContext().getString(R.string.update_install);
            } else {
                text = getContext().getString(R.string.update_now);
            }
        }

        this.yesText = text;
        this.yesListener = listener;
    }

    public void setNoButtonVisible(boolean visible) {
        this.needNo = visible;
    }


    private void updateLayout() {
        Log.d("MyDialog", "layout state= " + state);
        switch (state) {
            case CHECK:
                progressRoot.setVisibility(View.GONE);
                yesButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD:
                // During a download No loses its text and handler, so it cannot close the dialog
                // until a later state sets them again.
                noButton.setText(null);
                noButton.setOnClickListener(null);

                yesButton.setVisibility(View.GONE);
                progressRoot.setVisibility(View.VISIBLE);
                break;
            case PAUSE:
                progressRoot.setVisibility(View.GONE);

                // Here No dismisses directly through dismissListener instead of the listener given
                // to setNoButton.
                if (needNo) {
                    noButton.setText(getContext().getString(R.string.update_later));
                    noButton.setOnClickListener(dismissListener);
                } else {
                    noButton.setText(null);
                    noButton.setOnClickListener(null);
                }

                yesButton.setText(getContext().getString(R.string.update_continue));
                yesButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_ERROR:
                progressRoot.setVisibility(View.GONE);

                if (needNo) {
                    noButton.setText(getContext().getString(R.string.update_later));
                    noButton.setOnClickListener(dismissListener);
                } else {
                    noButton.setText(null);
                    noButton.setOnClickListener(null);
                }

                yesButton.setText(getContext().getString(R.string.update_restart));
                yesButton.setVisibility(View.VISIBLE);

                progressTipView.setText(getContext().getString(R.string.update_please_wait));
                // Progress is reset to 0% so that a retried download starts from an empty bar.
                setProgress(0);
                break;
            case INSTALL:
                // Install reuses the progress area with an installing tip, and Yes stays hidden.
                if (yesButton.getVisibility() != View.GONE) {
                    yesButton.setVisibility(View.GONE);
                }

                if (progressRoot.getVisibility() != View.VISIBLE) {
                    progressRoot.setVisibility(View.VISIBLE);
                }

                progressTipView.setText(getContext().getString(R.string.update_installing));
                break;
            case INSTALL_ERROR:
                // The install-error layout appears after 1000 ms, and in this case No is restored
                // whatever needNo is.
                yesButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressRoot.setVisibility(View.GONE);

                        yesButton.setText(getContext().getString(R.string.update_install));
                        yesButton.setVisibility(View.VISIBLE);

                        noButton.setText(getContext().getString(R.string.update_later));
                        noButton.setOnClickListener(dismissListener);
                    }
                }, 1000);

                break;
            default:
                Log.d("MyDialog", "state error");
                break;
        }
    }

    /**
     * Shared by PAUSE, DOWNLOAD_ERROR and INSTALL_ERROR to close the dialog without going through
     * noListener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("MyDialog", "dismiss ->");
            UpgradeDialog.this.dismiss();
        }
    };
}
