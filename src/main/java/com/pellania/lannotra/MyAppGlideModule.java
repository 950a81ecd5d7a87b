package com.pellania.lannotra;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Declares no members; all behavior is inherited from AppGlideModule.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
