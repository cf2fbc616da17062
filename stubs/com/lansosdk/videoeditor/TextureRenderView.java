// Stand-in for the video SDK's preview view: a plain TextureView that the player draws into.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureRenderView extends TextureView {
    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
