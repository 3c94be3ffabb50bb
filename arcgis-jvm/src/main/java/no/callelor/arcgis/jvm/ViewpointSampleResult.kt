package no.callelor.arcgis.jvm

/** What [ClickStabilityDetector] tells the viewpoint sampler to do next. */
interface ViewpointSampleResult {
    /**
     * Sample requests a size reading; Ready, Cancelled and TimedOut each stop the timer.
     */
    object Sample : ViewpointSampleResult
    object Wait : ViewpointSampleResult
    object Ready : ViewpointSampleResult
    object Cancelled : ViewpointSampleResult
    object TimedOut : ViewpointSampleResult
}
