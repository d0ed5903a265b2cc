/*
 * Registers an AppGlideModule so that Glide generates the GlideApp loading API.
 */
package com.pellevan.watermarkme;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GifrGlideModule extends AppGlideModule {
}
