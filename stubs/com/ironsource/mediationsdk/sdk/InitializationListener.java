// Stand-in for the IronSource SDK's listener interface (ad services are not rebuilt).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
