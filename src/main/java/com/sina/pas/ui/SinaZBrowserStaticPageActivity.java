/*
 * Shows a fixed page in the browser screen with a back button and a title the caller passes in,
 * either as text or as a string resource id.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.z.R;

public class SinaZBrowserStaticPageActivity extends SinaZBrowserActivity {

    private static final String EXTRA_TITLE = "extra_title";

    private static final String EXTRA_TITLE_RES_ID = "extra_title";

    public static void start(Context context, String path, String title) {
        Intent intent = new Intent(context, SinaZBrowserStaticPageActivity.class);
        intent.setData(Uri.parse(path));
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public static void start(Context context, String path, int titleResId) {
        Intent intent = new Intent(context, SinaZBrowserStaticPageActivity.class);
        intent.setData(Uri.parse(path));
        intent.putExtra(EXTRA_TITLE_RES_ID, titleResId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.act_browser_static_page;
    }

    @Override
    protected void initTitleBar() {
        setLeftButtonImageResource(R.drawable.ic_back);
        setOnClickTitleBarListener(this);

        // A non-empty title string takes precedence. Otherwise the resource id is read with -1 as
        // the default and applied only when positive, so when neither is supplied the title is
        // left unset.
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            } else {
                int titleResId = intent.getIntExtra(EXTRA_TITLE_RES_ID, -1);
                if (titleResId > 0) {
                    setTitle(titleResId);
                }
            }
        }
    }
}
