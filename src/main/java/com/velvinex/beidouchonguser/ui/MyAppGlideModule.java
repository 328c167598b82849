package com.velvinex.beidouchonguser.ui;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * @GlideModule一定要加，不然模块不会生成，运行报错；
 * 不需要扩展时，定义一个空的即可
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
