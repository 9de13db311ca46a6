/*
 * Declares the callbacks a cropping step uses to get its parameters and host activity, and to
 * report a result, a cancel or a failure.
 */
package tcm.jy.library;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    CropParams getCropParams();

    Activity getContext();

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);
}
