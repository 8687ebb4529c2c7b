/*
 * Builds the settings screen at runtime from the categories SettingsHelper returns, then passes
 * the activity's resume, pause and destroy events on to the items. Each category adds a title view
 * followed by one view per item into settings_root, and each item handles its own clicks. The
 * separate logout button hands off to LoginManager.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.pas.engine.LoginManager;
import com.sina.pas.ui.data.SettingCategory;
import com.sina.pas.ui.data.SettingItem;
import com.sina.pas.ui.data.SettingsHelper;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;

import java.util.List;

public class SinaZSettingsActivity extends BaseActivity
    implements View.OnClickListener, TitleBar.OnClickListener {

    private SettingsHelper mHelper;
    /**
     * Kept after setup so the lifecycle methods reach the same item objects whose views were
     * added.
     */
    private List<SettingCategory> mItemCategories;
    private LoginManager mLoginManager;

    private LayoutInflater mInflater;
    private LinearLayout mRoot;

    public static void start(Context context) {
        Intent intent = new Intent(context, SinaZSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_settings);

        setTitle(R.string.setting_title);
        setLeftButtonImageResource(R.drawable.ic_back);
        setOnClickTitleBarListener(this);

        mRoot = (LinearLayout) findViewById(R.id.settings_root);
        View logoutBtn = findViewById(R.id.btn_logout);
        logoutBtn.setOnClickListener(this);

        mInflater = LayoutInflater.from(this);
        mLoginManager = LoginManager.getInstance();
        mHelper = SettingsHelper.getInstance();
        mItemCategories = mHelper.getSettingItemList(getSupportFragmentManager());
        setupSettingItems(mItemCategories);
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.SETTINGS;
    }

    private void setupSettingItems(List<SettingCategory> categories) {
        // A null or empty list adds nothing. A null category, or one whose item list is null or
        // empty, is skipped without a title view, so a category gets a header only when its list
        // has at least one entry; null items are skipped one by one.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        for (final SettingCategory category : categories) {
            if (category == null) {
                continue;
            }
            List<SettingItem> items = category.getItems();
            if (items == null || items.isEmpty()) {
                continue;
            }

            addCategoryTitleView(category);

            for (final SettingItem item : items) {
                if (item == null) {
                    continue;
                }
                addItemView(item);
            }
        }
    }

    private void addCategoryTitleView(SettingCategory category) {
        View catView = category.onCreateView(mInflater, mRoot);
        mRoot.addView(catView);
    }

    private void addItemView(final SettingItem item) {
        // The order matters here: the view is attached to mRoot before onViewCreated, and is then
        // given the item's id and a click listener that passes the clicked view back to the item.
        View view = item.onCreateView(mInflater, mRoot);
        mRoot.addView(view);
        item.onViewCreated(view);
        view.setId(item.getId());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onViewClicked(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Walks categories and items with the same null and empty checks as setupSettingItems, so
        // exactly the items that got views receive onResume; onPause and onDestroy below repeat
        // this walk.
        if (mItemCategories == null || mItemCategories.isEmpty()) {
            return;
        }

        for (SettingCategory category : mItemCategories) {
            if (category == null) {
                continue;
            }
            List<SettingItem> items = category.getItems();
            if (items == null || items.isEmpty()) {
                continue;
            }
            for (SettingItem item : items) {
                if (item == null) {
                    continue;
                }
                item.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mItemCategories == null || mItemCategories.isEmpty()) {
            return;
        }

        for (SettingCategory category : mItemCategories) {
            if (category == null) {
                continue;
            }
            List<SettingItem> items = category.getItems();
            if (items == null || items.isEmpty()) {
                continue;
            }
            for (SettingItem item : items) {
                if (item == null) {
                    continue;
                }
                item.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Items are told of onDestroy only after super.onDestroy has returned.
        super.onDestroy();

        if (mItemCategories == null || mItemCategories.isEmpty()) {
            return;
        }

        for (SettingCategory category : mItemCategories) {
            if (category == null) {
                continue;
            }
            List<SettingItem> items = category.getItems();
            if (items == null || items.isEmpty()) {
                continue;
            }
            for (SettingItem item : items) {
                if (item == null) {
                    continue;
                }
                item.onDestroy();
            }
        }
    }

    @Override
    public void onTitleLeftButtonClicked() {
        finish();
    }

    @Override
    public void onTitleRightButtonClicked() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_logout:
                onClickLogout();
                break;

            default:
                break;
        }
    }

    private void onClickLogout() {
        // The activity is passed to logout and is not finished here.
        mLoginManager.logout(this);
    }
}
