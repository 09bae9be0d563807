// Stand-in for EasyPhotos (not served here): opens the album; the chosen photos come back in the
// result intent as an ArrayList<Photo> under RESULT_PHOTOS.
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /** The album offers no camera entry and reads no image sizes, so isShowCamera and useWidth change nothing here. */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }
}
