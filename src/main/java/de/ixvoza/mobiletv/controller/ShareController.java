/*
 * Shares a channel through the Android send chooser as plain text. The wording and link depend on
 * whether the channel's id is in a fixed list. shareChannel stores the activity and channel in
 * static fields, and the helper methods read these fields instead of taking parameters. As a
 * result, the most recent call decides what the helpers see, and they only work after shareChannel
 * has set those fields.
 */
package de.ixvoza.mobiletv.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.Channel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class ShareController {

    private static Activity mActivity;
    private static Channel mChannel;
    /**
     * Kept static so that code after the chooser starts can still add extras to the intent that
     * was last built.
     */
    private static Intent shareIntent;
    private static ArrayList<Uri> uris = new ArrayList<Uri>();
    private static int taskCount = 0;

    public static void shareChannel(Activity activity, Channel channel) {
        mActivity = activity;
        mChannel = channel;
        showShareChooser();
    }

    private static void showShareChooser() {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // For listed channels, the text gets the current show's title, or an empty title when no
        // show is running, plus the channel name and link. Other channels get the generic text
        // with the link only.
        if (isSpecialChannel()) {
            Channel.Show currentShow = ChannelController.getCurrentShow(mChannel);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_special, currentShow == null ? "" : currentShow.formatTitle.content, mChannel.name, getPlayUrl()));
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_generic, getPlayUrl()));
        }
        mActivity.startActivity(Intent.createChooser(shareIntent, ""));
    }

    private static void loadImage(final String imageUrl, final String name, final Bitmap.CompressFormat compressFormat) {
        new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    String sdCardPath = saveBitmap(BaseApplication.picassoInstance.load(imageUrl).get(), name.replaceAll("[^a-zA-Z0-9]", "_") + "." + (compressFormat == Bitmap.CompressFormat.PNG ? "png" : "jpg"), compressFormat);
                    if (!TextUtils.isEmpty(sdCardPath))
                        return Uri.fromFile(new File(sdCardPath));
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                taskCount -= 1;
                if (taskCount == 0) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    Log.log("Add");
                    mActivity.startActivity(Intent.createChooser(shareIntent, ""));
                }
            }
        }.execute();
    }

    /**
     * Writes the bitmap into the public Pictures directory and returns the file's absolute path. A
     * null bitmap or an exception before the path is read gives an empty string. When a file with
     * that name already exists, it is reused without being rewritten, so a new image with the same
     * name does not replace it.
     */
    private static String saveBitmap(Bitmap bitmap, String filename, Bitmap.CompressFormat compressFormat) {
        String sdCardPath = "";
        if (bitmap == null)
            return sdCardPath;
        FileOutputStream fos = null;
        try {
            File pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);
            if (pictureFile.exists()) {
                // nothing to do
            } else {
                fos = new FileOutputStream(pictureFile);
                // 80 is the compression quality. PNG ignores it and JPEG uses it.
                bitmap.compress(compressFormat, 80, fos);
            }
            sdCardPath = pictureFile.getAbsolutePath();
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return sdCardPath;
    }

    /**
     * Needs mChannel to be set. Integer.equals is true only when mChannel.id is an Integer with
     * the same value.
     */
    static boolean isSpecialChannel() {
        Integer[] specialChannelIds = {61, 77, 81, 80, 75, 79, 78, 76, 6};
        for (Integer pid : specialChannelIds) {
            if (pid.equals(mChannel.id))
                return true;
        }
        return false;
    }

    /**
     * Picks the individual or the generic tracking variant of the share link, using the same
     * channel test as the message text.
     */
    private static String getPlayUrl() {
        return isSpecialChannel() ? "http://share.example/app/app4?tracking=a4_sharing_ind"
                : "http://share.example/app/app4?tracking=a4_sharing_gen";
    }
}
