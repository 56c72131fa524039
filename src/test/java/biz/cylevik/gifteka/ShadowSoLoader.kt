/*
 * Replaces SoLoader's static init under Robolectric: whatever context and flags are passed, init
 * only calls setInTestMode, and none of SoLoader's own setup runs.
 */
package biz.cylevik.gifteka

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's host has no APK with native libraries to unpack (nativeLibraryDir is null), so
 * Fresco's start puts SoLoader in its test mode, which loads libraries through System.loadLibrary.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, flags: Int) {
            SoLoader.setInTestMode()
        }
    }
}
