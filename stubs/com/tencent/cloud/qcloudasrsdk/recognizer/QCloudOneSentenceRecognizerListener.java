// Stand-in for Tencent Cloud ASR's one-sentence recogniser listener (com.tencent.cloud.qcloudasrsdk, served by no Maven registry the build uses).
// The recogniser calls these on the main thread.
package com.tencent.cloud.qcloudasrsdk.recognizer;

public interface QCloudOneSentenceRecognizerListener {

    /** Recording through the host's microphone has begun. */
    void didStartRecord();

    /** Recording has ended; the recognition answer follows. */
    void didStopRecord();

    /**
     * The recognition answer: result is the service's JSON response,
     * {"Response":{"Result":"...","AudioDuration":ms,"RequestId":"..."}}, and e is null; or result
     * is null and e says what went wrong.
     */
    void didRecognize(QCloudOneSentenceRecognizer recognizer, String result, Exception e);
}
