/*
 * Receives decoded video and audio buffers and integer error codes from stream sessions.
 */
package app.dataserver;

public abstract interface MediaCallback
{
  public abstract void onVideoFrame(byte[] data, int length, int width, int height);

  public abstract void onAudioFrame(byte[] data, int length, int sampleRate, int bits, int channels);

  public abstract void onError(int code);
}
