/*
 * A profile screen built entirely from intent extras: the nick name text, a head icon decoded from
 * a file path, and an optional logout button. The button's only effect is the result it sets, and
 * AppActivity reads that result.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.game.hulumanor.R;

/**
 * Shows the player's nick name and head icon (a picture file). With the extra "maybe_logout" it
 * also offers a logout: tapping it ends this screen with the result extra "logout", which the host
 * activity turns into the game's logout.
 */
public class SettingActivity extends Activity {
    public static final String EXTRA_LOGOUT = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ((TextView) findViewById(R.id.nick_name)).setText(getIntent().getStringExtra("nick_name"));
        String iconPath = getIntent().getStringExtra("head_icon_path");
        // decodeFile gives null for a missing or unreadable file, and then the layout's own image
        // stays.
        Bitmap icon = TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath);
        if (icon != null) {
            ((ImageView) findViewById(R.id.head_icon)).setImageBitmap(icon);
        }
        View logout = findViewById(R.id.logout);
        if (getIntent().getBooleanExtra("maybe_logout", false)) {
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving by BACK sets no result, so AppActivity sees null data and does
                    // nothing.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOGOUT, true));
                    finish();
                }
            });
        } else {
            // Hidden rather than disabled, so no tap can set the logout result.
            logout.setVisibility(View.GONE);
        }
    }
}
