/*
 * Hands image URIs to Fresco SimpleDraweeViews in three ways. display loads through the normal
 * caches and guards against a null view or empty URI. displayNoCache evicts the URI from the
 * memory and disk caches first so the image is fetched again. displayLocal builds a file URI with
 * automatic rotation and local thumbnail previews.
 */
package com.melsania.kuaishipin.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoaderManager {
    public static void display(SimpleDraweeView view, String imageUri) {
        if (view == null) {
            return;
        }
        // Null or empty URIs take their own branch, so Uri.parse is never given null.
        if (TextUtils.isEmpty(imageUri)){
            view.setImageURI(Uri.parse(""));
        }else {
            view.setImageURI(Uri.parse(imageUri));
        }

    }

    /**
     * Unlike display, this does not check the view or the URI for null.
     */
    public static void displayNoCache(SimpleDraweeView view, String imageUri) {
        Uri url = Uri.parse(imageUri);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromMemoryCache(url);
        imagePipeline.evictFromDiskCache(url);
        imagePipeline.evictFromCache(url);
        view.setImageURI(url);
    }

    public static void displayLocal(SimpleDraweeView view, String localUrl) {
        Uri url = (new Uri.Builder()).scheme("file").path(localUrl).build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url).setRotationOptions(RotationOptions.autoRotate()).setLocalThumbnailPreviewsEnabled(true).build();
        // Passing the old controller lets Fresco reuse it rather than build a fresh one for each
        // call.
        view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController()).build());
    }
}
