package com.britevex.LunarCalendar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
