// Stand-in for MobSDK's OperationCallback (com.mob:MobSDK is served by no registry): the answer to
// MobSDK.submitPolicyGrantResult.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
