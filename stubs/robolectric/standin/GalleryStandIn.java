/*
 * Stand-in for the gallery app, which Robolectric does not have: it answers the pick intent that an
 * activity started for a result with a picture, as the gallery app does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class GalleryStandIn {
    /**
     * The user picks the picture; with null, the user backs out of the gallery.
     */
    public static void pick(Activity activity, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            throw new IllegalStateException("no pick intent was started");
        }
        shadowOf(activity).receiveResult(pick.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
    }
}
