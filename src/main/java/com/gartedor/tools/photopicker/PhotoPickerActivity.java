/*
 * Shows a selectable grid of device images and returns the chosen paths to the caller. onCreate
 * sets up a three-column RecyclerView, then either asks for storage read permission or loads at
 * once; the permission callback either loads or closes the screen. Two lists are shared: the
 * adapter binds cells from photos and marks the ones found in selectedPhotos. Taps go through
 * onPhotoClicked, which edits selectedPhotos and refreshes the grid and title. The toolbar's done
 * item returns selectedPhotos, and the static start and processPhotoPick pair wraps the launch and
 * the reading of that result.
 */
package com.gartedor.tools.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机存储中选择图片
 * <p>
 * Lists the images of the device (MediaStore, newest first) in a grid. Started for result with
 * REQUEST_CODE; the picked absolute paths come back through processPhotoPick. With a limit of 1 a
 * tap replaces the choice, otherwise images are added up to the limit.
 */
public class PhotoPickerActivity extends ToolbarActivity {

    /**
     * start passes this request code, and processPhotoPick accepts only results that carry it.
     */
    public static final int REQUEST_CODE = 16;

    public static final String EXTRA_MAX_COUNT = "extra_max_count";
    public static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    public static final String EXTRA_SELECTED_PHOTOS = "extra_selected_photos";

    private static final int REQUEST_PERMISSION = 1;
    private static final int COLUMNS = 3;

    /**
     * Used when the intent has no EXTRA_MAX_COUNT; parseInitData raises any value that arrives to
     * at least 1.
     */
    private int maxCount = 9;
    /**
     * Holds the chosen paths in tap order. It is seeded from EXTRA_SELECTED_PHOTOS and sent back
     * whole as the result.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Holds the grid's paths in the order loadPhotos reads them; adapter positions index straight
     * into this list.
     */
    private List<String> photos = new ArrayList<>();

    private PhotoAdapter adapter;
    private TextView emptyView;

    /**
     * 打开选图页面
     *
     * @param maxCount   最多选择几张
     * @param showCamera 是否显示拍照（不提供拍照）
     * @param selected   已选择的图片路径，可以为 null
     */
    public static void start(Activity activity, int maxCount, boolean showCamera, ArrayList<String> selected) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        // With a null list no extra is added, so parseInitData starts with nothing selected.
        if (selected != null) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 读取选图结果
     *
     * @return 选择的图片路径，不是选图的结果或者没有选择时返回 null
     */
    public static List<String> processPhotoPick(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, another request's result or a missing intent all give null rather
        // than an empty list.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            return data.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        }
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.act_photo_picker;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_photo_picker;
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the default of 9. A count of 0 or less becomes 1, which puts
            // onPhotoClicked into replace mode.
            maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, maxCount));
            ArrayList<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
            if (selected != null) {
                selectedPhotos.addAll(selected);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyView = (TextView) findViewById(R.id.photo_picker_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.photo_picker_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        updateTitle();

        // Before Android 6.0 storage access is granted at install, so only newer devices need the
        // runtime request. The grid stays empty until loadPhotos runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array counts as denied. Finishing without setResult leaves the
            // caller with RESULT_CANCELED, so processPhotoPick returns null.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                ToastHelper.getInstance().showError(R.string.photo_picker_no_permission);
                finish();
            }
        }
    }

    /**
     * 读取手机中的图片，最新的在前
     */
    private void loadPhotos() {
        // Clearing first keeps a repeated load from duplicating entries.
        photos.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // File.length() is 0 for a missing file as well as an empty one, so rows
                    // pointing at deleted files and zero-byte files are both skipped.
                    if (path != null && new File(path).length() > 0) {
                        photos.add(path);
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached after the finally block on every path, so the empty view appears whenever no
        // usable image was found.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateTitle() {
        // The title string takes two arguments, the selection count and the limit, so it is
        // rebuilt after every change to selectedPhotos.
        setTitle(getString(R.string.photo_picker_title, selectedPhotos.size(), maxCount));
    }

    private void onPhotoClicked(int position) {
        String path = photos.get(position);
        // The contains check comes first, so a selected image can always be deselected, even at
        // the limit. For example, with maxCount 3 and three selected, tapping a fourth shows the
        // limit message and returns without a refresh, while tapping one of the three drops the
        // count to 2.
        if (selectedPhotos.contains(path)) {
            selectedPhotos.remove(path);
        } else if (maxCount == 1) {
            selectedPhotos.clear();
            selectedPhotos.add(path);
        } else if (selectedPhotos.size() >= maxCount) {
            ToastHelper.getInstance().showInfo(getString(R.string.photo_picker_max_count, maxCount));
            return;
        } else {
            selectedPhotos.add(path);
        }
        // The whole list is refreshed, because a replacement in single mode also clears the check
        // mark of another cell.
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_photo_picker_done) {
            // Tapping done with nothing chosen keeps the screen open. Otherwise the list goes back
            // under EXTRA_SELECTED_PHOTOS, the key processPhotoPick reads.
            if (selectedPhotos.isEmpty()) {
                ToastHelper.getInstance().showInfo(R.string.photo_picker_select_none);
            } else {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
                setResult(RESULT_OK, data);
                finish();
            }
            return true;
        }
        return super.onMenuItemClick(item);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View check;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.photo_picker_item_image);
            check = itemView.findViewById(R.id.photo_picker_item_check);
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_photo_picker, parent, false);
            // 正方形的格子
            int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            view.getLayoutParams().height = size;
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, int position) {
            String path = photos.get(position);
            Glide.with(holder.image.getContext())
                    .load(new File(path))
                    .centerCrop()
                    .into(holder.image);
            // The check view's selected state mirrors membership in selectedPhotos. It is set on
            // every bind, so recycled holders don't keep an old mark.
            holder.check.setSelected(selectedPhotos.contains(path));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, because
                    // the holder may have moved since. NO_POSITION means the item is no longer in
                    // the adapter.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onPhotoClicked(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
