/* Stand-in for the QQ Connect SDK's listener base class (the SDK is served by no registry). */
package com.tencent.tauth;

public abstract class DefaultUiListener implements IUiListener {
}
