// Stands in for com.smarteist.autoimageslider.IndicatorAnimations (the library is not served): the
// project's own minimal replacement, holding the one value the app picks.
package com.smarteist.autoimageslider

enum class IndicatorAnimations {
    WORM
}
