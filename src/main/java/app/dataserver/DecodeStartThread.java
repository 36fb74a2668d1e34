/*
 * Runs the MP3 decoder's blocking StartDecode on its own thread, so AudioDecodeThread can keep
 * feeding data. mp3Ready is false while StartDecode runs and becomes true only after a normal
 * return.
 */
package app.dataserver;

final class DecodeStartThread extends Thread {
    private AudioDecodeThread parent;

    DecodeStartThread(AudioDecodeThread decodeThread) {
        parent = decodeThread;
    }

    @Override
    public final void run() {
        try {
            parent.mp3Ready = false;
            parent.mp3Decoder.StartDecode();
            parent.mp3Ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.run();
    }
}
