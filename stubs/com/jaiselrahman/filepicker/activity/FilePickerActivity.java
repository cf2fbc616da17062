// Replacement of the FilePicker library (not served): hands on to the system's picker for the kinds
// that "CONFIGS" allows and answers RESULT_OK with "MEDIA_FILES", the picked files as MediaFile,
// keeping to the configured maximum and leaving out empty files when asked to.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.zhihu.matisse.Matisse;
import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";
    private static final int PICK = 1;
    private Configurations configs;

    /**
     * The library's picker lists media in its own screen and asks for storage permission when
     * checkPermission is set. This stub never reads isCheckPermission and shows no screen of its
     * own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) configs = new Configurations.Builder().build();
        if (savedInstanceState != null) return;
        String[] types = configs.getMimeTypes();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.length == 1 ? types[0] : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, configs.getMaxSelection() != 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<MediaFile> files = new ArrayList<>();
        for (Uri uri : Matisse.urisOf(data)) {
            String path = Matisse.pathOf(this, uri);
            if (path == null) continue;
            long size = new File(path).length();
            if (configs.isSkipZeroSizeFiles() && size == 0) continue;
            if (configs.getMaxSelection() > 0 && files.size() >= configs.getMaxSelection()) break;
            files.add(new MediaFile(path, size));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MEDIA_FILES, files));
        finish();
    }
}
