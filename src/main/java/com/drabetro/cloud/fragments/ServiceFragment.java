/*
 * Lists the services declared in res/xml/service_list in a grid and opens the one tapped. initData
 * reads the file once into two parallel lists, keys and names, before the view exists. initView
 * hands the names to the grid, and a tap uses its position to pick both the name and the key
 * passed to ServiceNavigator. The entry whose class is this fragment is skipped, so the grid never
 * lists itself.
 */
package com.drabetro.cloud.fragments;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.helper.ServiceNavigator;
import com.wondertek.cj_yun.R;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All of the app's own services: the entries of res/xml/service_list by name, this one left out.
 * A tap opens the service through ServiceNavigator as a service entry with local "true" does.
 */
public class ServiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled together in the same order, so an index in one belongs to the same service in the
     * other and to the same grid row.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service;
    }

    /** Reads key (attribute 0), class (1) and name (2) of each service, as ServiceNavigator does. */
    @Override
    protected void initData(Bundle savedInstanceState) {
        XmlResourceParser xrp = getResources().getXml(R.xml.service_list);
        try {
            // Walks the parse events one at a time; a start tag whose name ends in "service" and
            // whose class attribute is not this class adds one entry.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG && xrp.getName().endsWith("service")
                        && !ServiceFragment.class.getName().equals(xrp.getAttributeValue(1))) {
                    keys.add(xrp.getAttributeValue(0));
                    names.add(getString(xrp.getAttributeResourceValue(2, 0)));
                }
                xrp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse or read error the lists keep the entries read before it.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the parser is released even after an error.
            xrp.close();
        }
    }

    @Override
    protected void initView(View view) {
        GridView gridView = findView(R.id.service_grid);
        gridView.setAdapter(new ArrayAdapter<>(currentActivity, android.R.layout.simple_list_item_1, names));
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's position equals the list index because the adapter shows names in list order.
        ServiceNavigator.jump(currentActivity, names.get(position), keys.get(position), "true", false);
    }
}
