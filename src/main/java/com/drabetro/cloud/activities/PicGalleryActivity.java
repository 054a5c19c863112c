/*
 * Lets the member pick photos from the device's media store and returns the pick to the caller.
 * initData works on a copy of the given selection. afterViewInit loads the photos when checkPerms
 * returns true, and noPermission loads them as well, so the grid then shows what can be read or
 * the empty text. Each tap toggles one path in selectPhotos within the limit, and the done count
 * and the grid's checks are redrawn from that list.
 */
package com.drabetro.cloud.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos in a grid, newest first, to pick up to "max" of them. "selectPhotos" holds
 * the photos already picked. Done answers RESULT_OK with the whole selection in "selectPhotos"
 * and, when the editor passed its attachment order "mediaList", that order with photos no longer
 * picked dropped and new ones added as type 2.
 */
public class PicGalleryActivity extends BaseActivity {

    /** Type of a photo in an editor's attachment order (BrokeMediaIndex). */
    public static final int MEDIA_TYPE_IMAGE = 2;

    private int max;
    private ArrayList<String> selectPhotos;
    private ArrayList<BrokeMediaIndex> mediaList;
    /**
     * Paths in grid order; filled only by loadPhotos and read by position when a cell is tapped.
     */
    private final List<String> photos = new ArrayList<>();
    private GalleryAdapter adapter;
    private TextView doneView;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pic_gallery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // At most 9 photos when the caller gives no limit.
        max = getIntent().getIntExtra("max", 9);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selectPhotos");
        selectPhotos = selected == null ? new ArrayList<String>() : new ArrayList<>(selected);
        // Null when the caller passed no attachment order; done then returns only the paths.
        mediaList = getIntent().getParcelableArrayListExtra("mediaList");
    }

    @Override
    protected void initView() {
        findView(R.id.pic_gallery_back).setOnClickListener(this);
        doneView = findView(R.id.pic_gallery_done);
        doneView.setOnClickListener(this);
        emptyView = findView(R.id.pic_gallery_empty);
        GridView gridView = findView(R.id.pic_gallery_grid);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void noPermission(List<String> deniedPermissions) {
                loadPhotos();
            }
        });
        showCount();
    }

    @Override
    protected void afterViewInit() {
        if (checkPerms(new String[]{readPermission()})) {
            loadPhotos();
        }
    }

    private static String readPermission() {
        // On API 33 and up photos are read under READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Reads the paths of the media store's photos, newest first. */
    private void loadPhotos() {
        photos.clear();
        Cursor cursor = null;
        try {
            // Only the DATA column, the file path, is asked for. Rows whose path is null are
            // skipped, and a query that throws leaves the list empty or part filled instead of
            // ending the screen.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    photos.add(cursor.getString(0));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty text and grid are refreshed after every load, so a denied permission with nothing
        // readable shows the empty text.
        emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        // A path already picked is always removed, even at the limit; a new one is refused with a
        // toast once max are picked. Example with max 9 and 9 picked: tapping a picked photo
        // leaves 8, tapping another shows the toast and changes nothing.
        if (selectPhotos.contains(path)) {
            selectPhotos.remove(path);
        } else if (selectPhotos.size() >= max) {
            showToast(getString(R.string.pic_gallery_max, max));
            return;
        } else {
            selectPhotos.add(path);
        }
        showCount();
        adapter.notifyDataSetChanged();
    }

    private void showCount() {
        doneView.setText(getString(R.string.pic_gallery_done, selectPhotos.size(), max));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_gallery_back:
                finishActi(this, 1);
                break;
            case R.id.pic_gallery_done:
                Intent result = new Intent();
                result.putStringArrayListExtra("selectPhotos", selectPhotos);
                if (mediaList != null) {
                    result.putParcelableArrayListExtra("mediaList", mergeMediaList());
                }
                setResult(Activity.RESULT_OK, result);
                finishActi(this, 1);
                break;
        }
    }

    /** The editor's attachment order with unpicked photos dropped and new ones at the end. */
    private ArrayList<BrokeMediaIndex> mergeMediaList() {
        ArrayList<BrokeMediaIndex> merged = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        // Keeps every entry that is not a photo and every photo still picked, in the editor's
        // order, and notes their paths. Example: order [x of another type, photo a, photo b] with
        // a pick of b and c gives [x, b, c], with c added as type 2.
        for (BrokeMediaIndex index : mediaList) {
            if (index.getType() != MEDIA_TYPE_IMAGE || selectPhotos.contains(index.getPath())) {
                merged.add(index);
                listed.add(index.getPath());
            }
        }
        // Picks not yet in the order are added at the end, in the order they stand in
        // selectPhotos.
        for (String path : selectPhotos) {
            if (!listed.contains(path)) {
                merged.add(new BrokeMediaIndex(MEDIA_TYPE_IMAGE, path));
            }
        }
        return merged;
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.view_pic_gallery_item, parent, false);
            }
            String path = photos.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.pic_gallery_item_image);
            // The tag holds the path the image view is showing, so a reused cell loads its picture
            // again only when its path changed; the check mark is set on every bind.
            if (!path.equals(imageView.getTag())) {
                imageView.setTag(path);
                AppImageUtils.setNewsItemImage(PicGalleryActivity.this, "file://" + path, imageView,
                        ImageOptionsUtils.getListOptions(1), R.drawable.loading_more_default_bg);
            }
            convertView.findViewById(R.id.pic_gallery_item_check).setSelected(selectPhotos.contains(path));
            return convertView;
        }
    }
}
