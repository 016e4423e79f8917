// Stand-in for Tencent Cloud ASR's one-sentence recogniser audio-path listener (com.tencent.cloud.qcloudasrsdk, served by no Maven registry the build uses).
// Called on the main thread with the path of the PCM file a recording was saved to.
package com.tencent.cloud.qcloudasrsdk.recognizer;

public interface QCloudOneSentenceRecognizerAudioPathListener {

    void callBackAudioPath(String audioPath);
}
