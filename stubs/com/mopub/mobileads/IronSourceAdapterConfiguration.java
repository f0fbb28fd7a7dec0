// Stand-in for the MoPub ad SDK's IronSource adapter (an ad service, not served here).
package com.mopub.mobileads;

public class IronSourceAdapterConfiguration {
}
