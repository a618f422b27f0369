package com.tormelin.auto.background.cut.gardenphotoeditor;

public final class BuildConfig {
}
