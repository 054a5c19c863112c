package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.database.DatabaseProvider;
import com.drabetro.cloud.entities.PersonalServiceItemEntity;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The services of a personal page (its grid's "more"): those on the page, the recommended ones
 * first, then the others. A tap on a service of the page moves it to the others; a tap on another
 * service moves it onto the page while the page has room (extra "size" cells, one of them the
 * "more" cell and "remomodsize" the recommended ones; "totallist" services in all). The page's services are those kept in the database under its menu ("strCatID"):
 * flag 4 recommended, 2 on the page, 3 the others. Each change is kept there (with the page's
 * "pagesize") and posted as "update_personal_service", which the page reloads on.
 */
public class PersonalMoreActivity extends BaseActivity {
    private static final int COLUMNS = 4;

    private int size;
    private int totalCount;
    private int recommendCount;
    private int pageSize;
    private String menuId;
    private DatabaseProvider<PersonalServiceItemEntity> serviceTable;
    private List<PersonalServiceItemEntity> recommendServices;
    private List<PersonalServiceItemEntity> shownServices;
    private List<PersonalServiceItemEntity> otherServices;
    private LinearLayout shownLayout;
    private LinearLayout othersLayout;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tx_indicatorright) {
            finishActi(this, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_personal_more;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        size = getIntent().getIntExtra("size", 0);
        totalCount = getIntent().getIntExtra("totallist", 0);
        recommendCount = getIntent().getIntExtra("remomodsize", 0);
        pageSize = getIntent().getIntExtra("pagesize", 0);
        menuId = getIntent().getStringExtra("strCatID");
        serviceTable = new DatabaseProvider<>(this);
    }

    @Override
    protected void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ActivityUtils.getThemeColor(this));
        TextView backButton = (TextView) findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(getString(R.string.personal_more_title, totalCount));
        shownLayout = (LinearLayout) findView(R.id.personal_more_shown);
        othersLayout = (LinearLayout) findView(R.id.personal_more_others);
    }

    @Override
    protected void afterViewInit() {
        recommendServices = query(4);
        shownServices = query(2);
        otherServices = query(3);
        showServices();
    }

    private List<PersonalServiceItemEntity> query(int flag) {
        List<PersonalServiceItemEntity> list = DatabaseOperator.getInstance(this).query(serviceTable,
                PersonalServiceItemEntity.class, "personalservice", " where menuid =? and flag=?",
                new String[]{menuId, flag + ""});
        return list == null ? new ArrayList<PersonalServiceItemEntity>() : list;
    }

    private void showServices() {
        shownLayout.removeAllViews();
        othersLayout.removeAllViews();
        for (PersonalServiceItemEntity service : recommendServices) {
            addCell(shownLayout, service, null);
        }
        for (final PersonalServiceItemEntity service : shownServices) {
            addCell(shownLayout, service, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownServices.remove(service);
                    otherServices.add(service);
                    saveServices();
                }
            });
        }
        for (final PersonalServiceItemEntity service : otherServices) {
            addCell(othersLayout, service, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One cell of the page is its "more" cell.
                    if (recommendCount + shownServices.size() >= size - 1) {
                        showToast(R.string.personal_more_full);
                        return;
                    }
                    otherServices.remove(service);
                    shownServices.add(service);
                    saveServices();
                }
            });
        }
    }

    /** Adds a service's cell to the last row of grid, starting a row every four cells. */
    private void addCell(LinearLayout grid, PersonalServiceItemEntity service, View.OnClickListener listener) {
        LinearLayout row = (LinearLayout) grid.getChildAt(grid.getChildCount() - 1);
        if (row == null || row.getChildCount() == COLUMNS) {
            row = new LinearLayout(this);
            row.setWeightSum(COLUMNS);
            grid.addView(row);
        }
        View cell = LayoutInflater.from(this).inflate(R.layout.view_personal_item, row, false);
        ((TextView) cell.findViewById(R.id.personal_item_name)).setText(service.getName());
        AppImageUtils.setNewsItemImage(this, service.getIco(), (ImageView) cell.findViewById(R.id.personal_item_icon),
                ImageOptionsUtils.getListOptions(9), R.drawable.loading_default_bg_1v1);
        cell.setOnClickListener(listener);
        row.addView(cell);
    }

    /** Keeps the groups as they stand now and tells the page. */
    private void saveServices() {
        showServices();
        PersonalServiceItemEntity key = new PersonalServiceItemEntity();
        key.setMenuid(Integer.parseInt(menuId));
        DatabaseOperator.getInstance(this).updateObject(serviceTable, key);
        save(recommendServices, 4);
        save(shownServices, 2);
        save(otherServices, 3);
        EventBus.getDefault().post("update_personal_service");
    }

    private void save(List<PersonalServiceItemEntity> list, int flag) {
        for (PersonalServiceItemEntity service : list) {
            service.setFlag(flag);
            service.setNumber(pageSize);
            DatabaseOperator.getInstance(this).insert(serviceTable, service);
        }
    }
}
