/*
 * Ad event payload; adTimes, submitType and referenceData may be null.
 */
package app.mood.model

data class AdRequest(val userId: Int, val adId: String, val adType: String, val adTimes: Int?,
                     val submitType: Int?, val referenceData: String?)
