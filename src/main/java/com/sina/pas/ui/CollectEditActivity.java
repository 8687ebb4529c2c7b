/*
 * Edits the collect items of one view on one page of the site being worked on. initData reads
 * pageIndex and viewIndex from the intent, looks the view up through the SiteWorkingData singleton
 * and shows its collect list in a RecyclerView whose rows can be dragged to reorder; edits change
 * that live list in place. A field-by-field snapshot taken first is put back as the view's list
 * when the left button is pressed, while the right button keeps the edits and reports
 * RESULT_CODE_COLLECT_EDITED.
 */
package com.sina.pas.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.pas.common.ToastHelper;
import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.pas.ui.itemtouchhelper.OnStartDragListener;
import com.sina.pas.ui.itemtouchhelper.SimpleItemTouchHelperCallback;
import com.sina.pas.ui.view.DividerItemDecoration;
import com.sina.z.R;

import java.util.ArrayList;
import java.util.List;

public class CollectEditActivity  extends BaseActivity implements OnStartDragListener, View.OnClickListener {


    RecyclerView recyclerView;

    CollectEditListAdapter adapter;

    ItemTouchHelper mItemTouchHelper;

    /**
     * The view's own list, shared with the adapter, so whatever the adapter changes in it is
     * already in SiteWorkingData without a save step.
     */
    List<ZDocViewBean.Collect> collects;

    ImageButton leftBtn;
    TextView rightBtn;
    TextView title;

    ZDocViewBeanEdit zDocViewBeanEdit;

    /**
     * -1 marks an extra missing from the intent.
     */
    int pageIndex = -1;

    int viewIndex = -1;

    int maxChoice = -1;
    /**
     * Snapshot for cancel, built by copying fields one by one into new Collect objects.
     */
    List<ZDocViewBean.Collect> tempCollects = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_edit);
        initView();
        initData();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        title = (TextView) findViewById(R.id.title);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

    }

    private void initData() {
        viewIndex = getIntent().getIntExtra("viewIndex",-1);
        pageIndex = getIntent().getIntExtra("pageIndex",-1);
        // On this early return no snapshot, adapter or drag helper is built and zDocViewBeanEdit
        // stays null, so the left button just finishes.
        if (viewIndex == -1|| pageIndex == -1){
            ToastHelper.showToast("数据出现点问题");
            return;
        }
        zDocViewBeanEdit = SiteWorkingData.getInstance().getPageAt(pageIndex).getViewAt(viewIndex);
        collects =  zDocViewBeanEdit.getCollectMessage();
        maxChoice = zDocViewBeanEdit.getmaxChoice();
        // Keep a copy so the original selection can be restored on cancel
        for(int i = 0; collects != null && i < collects.size(); i++){
            ZDocViewBean.Collect collect = collects.get(i);
            ZDocViewBean.Collect temp = new ZDocViewBean.Collect();
            temp.checked = collect.checked;
            temp.chinese = collect.chinese;
            temp.url = collect.url;
            temp.value = collect.value;
            temp.english = collect.english;
            temp.icon = collect.icon;
            temp.item = collect.item;
            tempCollects.add(temp);
        }
        title.setText("本模板最多选择" +    maxChoice + "项哦");
        // The title is set and the snapshot taken before this check; with a null list the snapshot
        // is empty, and cancelling then stores that empty list on the view.
        if (collects == null || collects.size() == 0){
            ToastHelper.showToast("数据出现点问题");
            return;
        }
        adapter = new CollectEditListAdapter(this,this,collects,maxChoice);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        // The adapter receives this activity, which implements OnStartDragListener, so a drag
        // started from a row can reach onStartDrag below.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.leftBtn:
                if (zDocViewBeanEdit != null) {
                    // Replaces the view's list with the snapshot, not copying back into the edited
                    // list, so item order and values return to what they were when the screen
                    // opened.
                    zDocViewBeanEdit.setCollectMessage(tempCollects);
                }
                finish();
                break;
            case R.id.rightBtn:
                // The result carries no data. The edits were already made in place on the live
                // list.
                setResult(SiteEditActivity.RESULT_CODE_COLLECT_EDITED, null);
                finish();
                break;
        }
    }
}
