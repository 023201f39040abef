/*
 * Owns one inflated notice view. show adds it to a given layout and dismiss removes it. Being
 * attached is its only state, and isShowing reports that.
 */
package com.smart.game.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.game.hulumanor.R;

/**
 * The login notice laid over the game after a logout, while the JS game shows its login choices
 * (the notice takes no taps). startUpgradeCheck dismisses it.
 */
public class LoginManager {
    private final View loginView;

    public LoginManager(Activity activity) {
        // Inflated with no parent, so the layout's root layout_ attributes are dropped and addView
        // gives the view the parent's default params.
        loginView = LayoutInflater.from(activity).inflate(R.layout.login_view, null);
    }

    public void show(ViewGroup loginLayout) {
        if (loginView.getParent() == null) {
            loginLayout.addView(loginView);
        }
    }

    public boolean isShowing() {
        return loginView.getParent() != null;
    }

    public void dismiss() {
        if (loginView.getParent() != null) {
            ((ViewGroup) loginView.getParent()).removeView(loginView);
        }
    }
}
