package com.example.video_trimmer

/**
 * The method names that the Dart side sends on the video_trimmer channel
 */
enum class MethodName(val methodName: String) {
    LOAD_VIDEO("loadVideo"),
    TRIM_VIDEO("trimVideo"),
    CLEAR_TRIM_VIDEO_CACHE("clearTrimVideoCache");

    companion object {
        fun fromString(name: String): MethodName? = values().find { it.methodName == name }
    }
}
