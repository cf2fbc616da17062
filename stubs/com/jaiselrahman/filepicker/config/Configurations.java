// Replacement of the FilePicker library (not served): what the picker may show and return.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {
    final boolean checkPermission, showImages, showVideos, showAudios, skipZeroSizeFiles;
    final int maxSelection;

    Configurations(Builder b) {
        this(b.checkPermission, b.showImages, b.showVideos, b.showAudios, b.skipZeroSizeFiles, b.maxSelection);
    }

    private Configurations(boolean checkPermission, boolean showImages, boolean showVideos, boolean showAudios,
                           boolean skipZeroSizeFiles, int maxSelection) {
        this.checkPermission = checkPermission;
        this.showImages = showImages;
        this.showVideos = showVideos;
        this.showAudios = showAudios;
        this.skipZeroSizeFiles = skipZeroSizeFiles;
        this.maxSelection = maxSelection;
    }

    public boolean isCheckPermission() { return checkPermission; }

    public boolean isSkipZeroSizeFiles() { return skipZeroSizeFiles; }

    /** -1 means no limit. */
    public int getMaxSelection() { return maxSelection; }

    /** The MIME types of the kinds to show. */
    public String[] getMimeTypes() {
        java.util.List<String> types = new java.util.ArrayList<>();
        if (showImages) types.add("image/*");
        if (showVideos) types.add("video/*");
        if (showAudios) types.add("audio/*");
        return types.toArray(new String[0]);
    }

    public static class Builder {
        boolean checkPermission, showImages = true, showVideos = true, showAudios, skipZeroSizeFiles;
        int maxSelection = -1;

        public Builder setCheckPermission(boolean v) { checkPermission = v; return this; }

        public Builder setShowImages(boolean v) { showImages = v; return this; }

        public Builder setShowVideos(boolean v) { showVideos = v; return this; }

        public Builder setShowAudios(boolean v) { showAudios = v; return this; }

        public Builder setMaxSelection(int v) { maxSelection = v; return this; }

        public Builder setSkipZeroSizeFiles(boolean v) { skipZeroSizeFiles = v; return this; }

        public Configurations build() { return new Configurations(this); }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{checkPermission, showImages, showVideos, showAudios, skipZeroSizeFiles});
        dest.writeInt(maxSelection);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        public Configurations createFromParcel(Parcel in) {
            boolean[] b = new boolean[5];
            in.readBooleanArray(b);
            return new Configurations(b[0], b[1], b[2], b[3], b[4], in.readInt());
        }

        public Configurations[] newArray(int size) { return new Configurations[size]; }
    };
}
