package com.example.weblibrary.Bean;

/**
 * 标题栏样式, kept in SdkConfig.titleTheme by ChatConfigBuilder.setTitleTheme.
 */
public enum TitleTheme {
    black
}
