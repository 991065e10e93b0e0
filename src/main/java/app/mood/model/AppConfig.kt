package app.mood.model

/**
 * Config returned by getApi; the ad flags are 1 for on, and cleanUser 1 marks a user without ads.
 */
class AppConfig {
    /**
     * Null until a config carries a url; the tests show that a config without a url registers no
     * user.
     */
    var url: String? = null
    var showAd = 0
    var adBanner = 0
    var adInterstitial = 0
    var cleanUser = 0
}
