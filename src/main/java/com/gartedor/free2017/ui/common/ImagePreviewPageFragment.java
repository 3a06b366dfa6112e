/*
 * Displays one Image inside the preview pager, using a GifImageView for GIFs and a zoomable
 * PhotoView for other images, with only one of the two visible. newInstance stores the Image in
 * the fragment arguments and parseArguments reads it back. initViews sizes the GIF view to fit the
 * screen, then loads from the local path when there is one and from the url otherwise. It also
 * makes a tap anywhere finish the host activity.
 */
package com.gartedor.free2017.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.view.image.GifImageView;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.qiqu.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewPageFragment extends BaseFragment {

    private GifImageView gifView;
    private PhotoView photoView;
    private ImageView loadingView;

    /**
     * Stays null when the arguments hold no image; initViews then binds nothing and sets no tap
     * listeners.
     */
    private Image image;



    /**
     * Finishes the whole host activity, which closes every preview page, not just this one.
     */
    private void closePreview() {
        getActivity().finish();
    }


    public static ImagePreviewPageFragment newInstance(Image data) {
        Bundle args = new Bundle();
        args.putParcelable("preview_image", data);
        ImagePreviewPageFragment fragment = new ImagePreviewPageFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.frag_image_preview_page;
    }

    @Override
    public void initViews() {

        gifView = (GifImageView) findViewById(R.id.image_preview_gifview);
        photoView = (PhotoView) findViewById(R.id.image_preview_photoview);
        loadingView = (ImageView) findViewById(R.id.image_preview_loading);

        if (image != null) {
            // Fits the image on screen while keeping its aspect ratio, with the smaller scale
            // factor deciding the size. For a 1080x1920 screen and a 500x1000 image, scaleW is
            // 2.16 and scaleH is 1.92, so width becomes 960 and height stays 1920. This is skipped
            // when either dimension is zero or negative.
            if (image.width > 0 && image.height > 0) {
                // 按图片比例将 gif 视图缩放到屏幕内
                ViewGroup.LayoutParams params = gifView.getLayoutParams();

                int screenHeight = DisplayUtils.getScreenHeight(getContext());
                int width = DisplayUtils.getScreenWidth(getContext()) ;
                int height = screenHeight;
                float scaleW = 1.0f * width / image.width;
                float scaleH = 1.0f * height / image.height;

                if (scaleW > scaleH) {
                    width = (int) (image.width * scaleH);
                } else {
                    height = (int) (image.height * scaleW);
                }

                // Layout params are reassigned only when they change, which avoids a needless
                // relayout; only the GIF view is resized.
                if (params != null && (params.width != width || params.height != height)){
                        params.width = width;
                        params.height = height;
                        gifView.setLayoutParams(params);
                }
            }

            if (image.isgif()) {
                gifView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(image.getLocalPath())) {
                    // A local file is already on the device, so disk caching is turned off for it.
                    Glide.with(getContext())
                            .load(new File(image.getLocalPath()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(gifView);
                } else {
                    gifView.showImage(image, true, false);
                }
            } else {
                gifView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(image.getLocalPath())) {
                    // override(720, 1080) limits the decoded size of the local file instead of
                    // decoding it at full resolution.
                    Glide.with(getContext())
                            .load(new File(image.getLocalPath()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(720, 1080)
                            .into(photoView);
                } else {
                    // The loading spinner appears only for network loads and is stopped and hidden
                    // in onResourceReady.
                    loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
                    loadingView.setVisibility(View.VISIBLE);

                    Glide.with(getContext())
                            .load(image.url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new GlideDrawableImageViewTarget(photoView) {
                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);

                                    loadingView.clearAnimation();
                                    loadingView.setVisibility(View.GONE);
                                }

                            });
                }
            }

            // PhotoView handles its own touches, so it needs its own tap listener in addition to
            // the click listener on the content view.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    closePreview();
                }
            });

            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePreview();
                }
            });
        }
    }

    @Override
    public boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            image = bundle.getParcelable("preview_image");
        }
        return true;
    }

}
