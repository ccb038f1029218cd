package twitter.download.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents for a saved video: share it, open its post, repost it in the Twitter app.
 */
public class TwitterUtils {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private TwitterUtils() {
    }

    /**
     * Shares the video file through a chooser with the given title.
     */
    public static void share(Context context, String path, String chooserTitle) {
        Intent chooser = Intent.createChooser(sendIntent(context, path), chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the post link.
     */
    public static void viewInTwitter(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the video file to the Twitter app when it is installed, else to any app through a
     * chooser.
     */
    public static void repostInTwitter(Context context, String path) {
        Intent intent = sendIntent(context, path);
        if (isInstalled(context, TWITTER_PACKAGE)) {
            intent.setPackage(TWITTER_PACKAGE);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * ACTION_SEND of the file as video/*, through the app's FileProvider with read permission.
     */
    private static Intent sendIntent(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationInfo().packageName + ".FileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
