// Stand-in for SMSSDK's EventHandler (cn.smssdk is served by no registry): the answers of SMSSDK's
// requests, on a background thread.
package cn.smssdk;

public class EventHandler {
    public void onRegister() {
    }

    public void beforeEvent(int event, Object data) {
    }

    /**
     * result is SMSSDK.RESULT_COMPLETE or RESULT_ERROR; on an error data is a Throwable whose
     * message is JSON with "status" and "detail".
     */
    public void afterEvent(int event, int result, Object data) {
    }

    public void onUnregister() {
    }
}
