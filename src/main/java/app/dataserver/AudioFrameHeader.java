/*
 * Holds the field values that SessionClient.sendFrame packs into the 20-byte AUEX audio header;
 * the trailing comments give each field's bit position in the caps or flags word.
 */
package app.dataserver;

import android.util.Log;

import node.utility.Session;

public final class AudioFrameHeader {
    String tag = "AUEX";
    int sampleRate = 16000;    // caps bits 0-15
    int bitsPerSample = 16;    // caps bits 16-23
    int channels = 1;          // caps bits 24-27
    int audioType = -1;        // caps bits 28-31
    long dataSize = 0;
    int frameFlag = 1;         // flags bit 0
    int extraFlag = 0;         // flags bit 1
    long timeStamp;

    public AudioFrameHeader(long pts, long dataSize, int ft, int flag) {
        this.timeStamp = pts;
        this.dataSize = dataSize;
        // The audio type comes from the session's current level, not from the ft argument, which
        // is ignored.
        this.audioType = Session.getInstance().getLevel();
        this.frameFlag = 1;
        this.extraFlag = flag;
        Log.d("1234", "audio type=" + this.audioType);
    }
}
