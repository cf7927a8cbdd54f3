package custom_glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor finds it and generates GlideApp in this
 * package, which Main uses to load the image ads. Glide's defaults are kept.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
