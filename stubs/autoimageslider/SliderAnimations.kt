// Stands in for com.smarteist.autoimageslider.SliderAnimations (the library is not served): the
// project's own minimal replacement, holding the one value the app picks.
package com.smarteist.autoimageslider

enum class SliderAnimations {
    SIMPLETRANSFORMATION
}
