// Replacement of the Matisse picker (not served): hands on to the system's picker for the chosen
// kinds, several at a time when more than one may be picked, and gives back file paths.
package com.zhihu.matisse;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import com.zhihu.matisse.engine.ImageEngine;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** How many paths the last picker may give back. */
    private static int maxSelectable = 1;
    private static Context context;
    private final Fragment fragment;
    private String type = "*/*";

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        context = fragment.requireContext().getApplicationContext();
        return new Matisse(fragment);
    }

    public Matisse choose(Set<MimeType> types) {
        type = types.size() == 1 ? types.iterator().next().type : "*/*";
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        return this;
    }

    public Matisse maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    /** The system picker has its own look. */
    public Matisse theme(int style) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        for (Uri uri : urisOf(data)) {
            String path = pathOf(context, uri);
            if (path != null && paths.size() < maxSelectable) paths.add(path);
        }
        return paths;
    }

    /** The uris that the system's picker answered with, one or several. */
    public static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A file's own path, or the media store's path of a content uri. */
    public static String pathOf(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
