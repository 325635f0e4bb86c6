package com.common.module.utils

/**
 * Screen width in pixels, set at app start; dialogs take 90% of it.
 */
var SCREEN_WIDTH = 0
