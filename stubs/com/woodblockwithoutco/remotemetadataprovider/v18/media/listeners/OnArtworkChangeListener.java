// Stand-in for com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnArtworkChangeListener (RemoteMetadataProvider library).
package com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners;

import android.graphics.Bitmap;

public interface OnArtworkChangeListener {
    void onArtworkChanged(Bitmap artwork);
}
